/*
 * Lays components out in row-major order on a grid where each column is as wide as its widest
 * component and each row as tall as its tallest, with a 4-pixel gap between cells. The minimum
 * size is the same as the preferred size, and the layout keeps no per-component state.
 */
package com.jhlabs.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A grid layout whose columns and rows each take the preferred size of their largest component,
 * instead of all cells getting the same size. A rows or cols value of 0 means as many as needed.
 */
public class SuperGridLayout implements LayoutManager {

    private int rows, cols, gap = 4;

    public SuperGridLayout( int rows, int cols ) {
        this.rows = rows;
        this.cols = cols;
    }

    private int[][] sizes( Container parent ) {
        int n = parent.getComponentCount();
        // When cols is 0 the column count comes from rows, which must then be positive: 7
        // components in 3 rows give (7 + 2) / 3 = 3 columns, then 3 rows. When cols is set, rows
        // is not used.
        int c = cols > 0 ? cols : ( n + rows - 1 ) / rows;
        int r = ( n + c - 1 ) / c;
        int[][] s = { new int[c], new int[r] };
        for ( int i = 0; i < n; i++ ) {
            Dimension d = parent.getComponent( i ).getPreferredSize();
            // Component i sits in column i % c and row i / c, so with 3 columns component 4 is in
            // column 1 of row 1.
            s[0][i % c] = Math.max( s[0][i % c], d.width );
            s[1][i / c] = Math.max( s[1][i / c], d.height );
        }
        return s;
    }

    public Dimension preferredLayoutSize( Container parent ) {
        int[][] s = sizes( parent );
        Insets insets = parent.getInsets();
        Dimension d = new Dimension( insets.left + insets.right, insets.top + insets.bottom );
        // Gaps go only between cells, so 3 columns of width 10 give 10 + 14 + 14 = 38 plus the
        // insets.
        for ( int i = 0; i < s[0].length; i++ )
            d.width += s[0][i] + ( i > 0 ? gap : 0 );
        for ( int i = 0; i < s[1].length; i++ )
            d.height += s[1][i] + ( i > 0 ? gap : 0 );
        return d;
    }

    public Dimension minimumLayoutSize( Container parent ) {
        return preferredLayoutSize( parent );
    }

    public void layoutContainer( Container parent ) {
        int[][] s = sizes( parent );
        Insets insets = parent.getInsets();
        int y = insets.top;
        for ( int row = 0, i = 0; row < s[1].length; row++ ) {
            int x = insets.left;
            // Stopping at the component count leaves the unused cells of a short last row empty.
            for ( int col = 0; col < s[0].length && i < parent.getComponentCount(); col++, i++ ) {
                parent.getComponent( i ).setBounds( x, y, s[0][col], s[1][row] );
                x += s[0][col] + gap;
            }
            y += s[1][row] + gap;
        }
    }

    public void addLayoutComponent( String name, Component comp ) {
    }

    public void removeLayoutComponent( Component comp ) {
    }

}
