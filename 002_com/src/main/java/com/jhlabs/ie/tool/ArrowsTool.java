/*
 * Draws straight lines with optional arrowheads at each end. While dragging, only a plain preview
 * line is drawn; when the drag ends, an ArrowTask is queued on the view with the endpoints passed
 * through XTox and YToy, the paint color picked from the event, and a snapshot of the current
 * arrow settings. The task scales head size by the painting context's line width, shortens the
 * line so it stops inside each head, and limits its work to a rectangle padded for the heads. The
 * customizer edits the tool's settings, mapping combo box indices directly onto the ARROWHEAD
 * constants.
 */
package com.jhlabs.ie.tool;

import com.jhlabs.ie.Composition;
import com.jhlabs.ie.DrawingTask;
import com.jhlabs.ie.ImageTool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * A line tool that draws lines with optional arrowheads at either end.
 */
public class ArrowsTool extends ImageTool {
    /**
     * The four style values 0 to 3 must match the order of the icons added to each customizer
     * combo box, because indices are copied straight between them.
     */
    public static final int ARROWHEAD_NONE = 0;
    public static final int ARROWHEAD_LINE = 1;
    public static final int ARROWHEAD_HOLLOW = 2;
    public static final int ARROWHEAD_FILLED = 3;
    private boolean antialiased = false;
    private int arrowStyleStart = ARROWHEAD_NONE, arrowStyleEnd = ARROWHEAD_LINE;
    /**
     * Both are multipliers of the painting context's line width, not pixel sizes; with the
     * defaults and a line width of 2, a head spans 6 units on each side of the line and reaches 10
     * back from the tip.
     */
    private float arrowWidth = 3, arrowLength = 5;

    public void setAntialiased(final boolean aa) {
        this.antialiased = aa;
    }

    public boolean isAntialiased() {
        return antialiased;
    }

    public void setArrowStyleStart(final int arrowStyleStart) {
        this.arrowStyleStart = arrowStyleStart;
    }

    public int getArrowStyleStart() {
        return arrowStyleStart;
    }

    public void setArrowStyleEnd(final int arrowStyleEnd) {
        this.arrowStyleEnd = arrowStyleEnd;
    }

    public int getArrowStyleEnd() {
        return arrowStyleEnd;
    }

    public void setArrowWidth(final float arrowWidth) {
        this.arrowWidth = arrowWidth;
    }

    public float getArrowWidth() {
        return arrowWidth;
    }

    public void setArrowLength(final float arrowLength) {
        this.arrowLength = arrowLength;
    }

    public float getArrowLength() {
        return arrowLength;
    }

    /**
     * The preview ignores arrow styles and the erase flag, drawing only the bare segment from the
     * drag start to the current point.
     */
    public void doDrag(final boolean erase) {
        graphics.drawLine(startX, startY, currX, currY);
    }

    /**
     * Arrow settings are copied into the task here, so later customizer changes do not alter a
     * task that has already been created.
     */
    public void doEndDrag() {
        view.doTask(new ArrowTask(view.getComposition(), view.XTox(startX),
                view.YToy(startY), view.XTox(currX), view.YToy(currY),
                view.getPaintColor(event), arrowStyleStart, arrowStyleEnd,
                arrowWidth, arrowLength));
    }

    public String getToolTipText() {
        return "Line Tool";
    }

    public String getHelpText() {
        return "Arrow Tool: Meta key picks color";
    }

    /**
     * Holds its own copy of endpoints, color and arrow settings, but reads line width and stroke
     * from the tool's painting context each time it draws or computes its area.
     */
    class ArrowTask extends DrawingTask {
        private float x1, y1, x2, y2;
        private int color;
        private int arrowStyleStart, arrowStyleEnd;
        private float arrowWidth, arrowLength;

        public ArrowTask(final Composition composition, final int x1, final int y1,
                         final int x2, final int y2, final int color,
                         final int arrowStyleStart, final int arrowStyleEnd,
                         final float arrowWidth, final float arrowLength) {
            super(composition);
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
            this.color = color;
            this.arrowStyleStart = arrowStyleStart;
            this.arrowStyleEnd = arrowStyleEnd;
            this.arrowWidth = arrowWidth;
            this.arrowLength = arrowLength;
        }

        /**
         * Draw stuff in this method.
         *
         * @param g the Graphics object to use for drawing.
         */
        public void doDrawing(final Graphics2D g) {
            g.setColor(new Color(color));
            final GeneralPath path = new GeneralPath();
            float lx1 = x1, ly1 = y1, lx2 = x2, ly2 = y2;
            // The shortening and head geometry run only when at least one end has a head;
            // otherwise the full segment is drawn unchanged.
            if (arrowStyleStart != ARROWHEAD_NONE
                    || arrowStyleEnd != ARROWHEAD_NONE) {
                final float lineWidth = ArrowsTool.this.getPaintingContext().getLineWidth();
                final float dx = x2 - x1;
                final float dy = y2 - y1;
                final float d = (float) Math.sqrt(dx * dx + dy * dy);
                // The angle points from start to end, so the end head uses it directly and the
                // start head adds PI to face the other way.
                final double angle = Math.atan2(dy, dx);
                // Heads are drawn with a plain stroke of the line width, so dash or cap settings
                // of the context stroke do not distort them.
                g.setStroke(new BasicStroke(lineWidth));
                if (arrowStyleStart != ARROWHEAD_NONE)
                    drawArrowHead(g, x1, y1, angle + Math.PI, arrowWidth
                            * lineWidth, arrowLength * lineWidth,
                            arrowStyleStart);
                if (arrowStyleEnd != ARROWHEAD_NONE)
                    drawArrowHead(g, x2, y2, angle, arrowWidth * lineWidth,
                            arrowLength * lineWidth, arrowStyleEnd);
                // Moves each end inward along the unit direction; for example a line (0,0) to
                // (30,40) has d 50, and a filled end head with arrowLength 5 and lineWidth 2
                // shortens by 10, moving the end to (24,32).
                float shorten = shortenAmount(arrowStyleStart) * lineWidth;
                lx1 += shorten * dx / d;
                ly1 += shorten * dy / d;
                shorten = shortenAmount(arrowStyleEnd) * lineWidth;
                lx2 -= shorten * dx / d;
                ly2 -= shorten * dy / d;
            }
            // The body of the line switches to the context stroke only after the heads are drawn,
            // so heads and line can use different strokes.
            g.setStroke(ArrowsTool.this.getPaintingContext().getStroke());
            path.moveTo(lx1, ly1);
            path.lineTo(lx2, ly2);
            g.draw(path);
        }

        /**
         * Closed heads pull the line back by the full head length so its thick end does not show
         * past the tip; open or absent heads pull it back by half a unit, which is 1 for a line
         * width of 2.
         */
        private float shortenAmount(final int style) {
            switch (style) {
                case ARROWHEAD_HOLLOW:
                case ARROWHEAD_FILLED:
                    return arrowLength;
                default:
                    return 0.5f;
            }
        }

        /**
         * Draw an arrow head at a specified position and angle.
         */
        public void drawArrowHead(final Graphics2D g, final float x,
                                  final float y, final double angle, final float headWidth,
                                  final float headLength, final int style) {
            // The transform is saved and restored so that the translate and rotate do not affect
            // the line drawn after the heads.
            final AffineTransform saveTransform = g.getTransform();
            g.translate(x, y);
            g.rotate(angle);
            final GeneralPath path = new GeneralPath();
            // After the rotation the tip sits at the origin facing along +x, and the two barbs lie
            // headLength behind it at plus and minus headWidth, so the full head spans twice
            // headWidth.
            path.moveTo(-headLength, headWidth);
            path.lineTo(0, 0);
            path.lineTo(-headLength, -headWidth);
            // A line style leaves an open V, while hollow and filled both close it into a
            // triangle.
            if (style != ARROWHEAD_LINE)
                path.closePath();
            // A filled head is filled and then outlined, so its edge gets the same stroke width as
            // a hollow head.
            if (style == ARROWHEAD_FILLED)
                g.fill(path);
            g.draw(path);
            g.setTransform(saveTransform);
        }

        /**
         * Performs the task within the area covered by the line and its
         * arrowheads.
         */
        public void doTask() {
            // The endpoint box is inclusive, so its width and height are the absolute difference
            // plus one.
            final Rectangle r = new Rectangle((int) Math.min(x1, x2),
                    (int) Math.min(y1, y2), (int) Math.abs(x2 - x1) + 1,
                    (int) Math.abs(y2 - y1) + 1);
            final float lineWidth = ArrowsTool.this.getPaintingContext().getLineWidth();
            final int width = (int) (lineWidth + 0.5f);
            // Grows first by the rounded line width, then by the rounded head half-width plus one;
            // for (10,10) to (20,30), lineWidth 2 and arrowWidth 3, the box (10,10,11,21) becomes
            // (8,8,15,25) and then (1,1,29,39).
            r.grow(width, width);
            r.grow(1 + (int) (lineWidth * arrowWidth + 0.5f), 1 + (int) (lineWidth
                    * arrowWidth + 0.5f));
            doTask(r);
        }
    }

    public boolean hasCustomizer() {
        return true;
    }

    public Component getCustomizer() {
        return new ArrowToolCustomizer();
    }

    protected class ArrowToolCustomizer extends DrawingToolCustomizer
            implements ActionListener {
        private ArrowsTool tool;
        private JComboBox arrowStyleStart, arrowStyleEnd;
        private JSpinner arrowWidth, arrowLength;

        /**
         * Adds the combo boxes and spinners in a fixed order, and the combo item order sets the
         * index-to-style mapping used by setObject and actionPerformed.
         */
        public ArrowToolCustomizer() {
            super();
            // A single "none" icon instance is shared by both combo boxes, while the line, hollow
            // and filled icons differ for the left and right ends.
            final Icon noneIcon = getIcon("arrow_none.png");
            add(new JLabel(Messages.ArrowsTool_arrowhead_label_name, SwingConstants.RIGHT));
            add(arrowStyleStart = new JComboBox());
            arrowStyleStart.setToolTipText(Messages.ArrowsTool_arrowhead_tooltip);
            arrowStyleStart.addItem(noneIcon);
            arrowStyleStart.addItem(getIcon("arrow_l_line.png"));
            arrowStyleStart.addItem(getIcon("arrow_l_hollow.png"));
            arrowStyleStart.addItem(getIcon("arrow_l_filled.png"));
            arrowStyleStart.addActionListener(this);
            add(arrowStyleEnd = new JComboBox());
            arrowStyleEnd.setToolTipText(Messages.ArrowsTool_arrowhead_tooltip);
            arrowStyleEnd.addItem(noneIcon);
            arrowStyleEnd.addItem(getIcon("arrow_r_line.png"));
            arrowStyleEnd.addItem(getIcon("arrow_r_hollow.png"));
            arrowStyleEnd.addItem(getIcon("arrow_r_filled.png"));
            arrowStyleEnd.addActionListener(this);
            arrowWidth = addSizeSpinner("Width:");
            arrowLength = addSizeSpinner("Length:");
        }

        private Icon getIcon(final String name) {
            return new ImageIcon(this.getClass().getResource(name));
        }

        /**
         * Each spinner runs from 0 to 100 in steps of 1 with a starting value of 1, which
         * setObject replaces with the tool's current value.
         */
        private JSpinner addSizeSpinner(final String label) {
            add(new JLabel(label, SwingConstants.RIGHT));
            final Float value = new Float(1.0f);
            final Float min = new Float(0.0f);
            final Float max = new Float(100.0f);
            final Float step = new Float(1.0f);
            final SpinnerNumberModel model = new SpinnerNumberModel(value, min,
                    max, step);
            final JSpinner spinner = new JSpinner(model);
            spinner.addChangeListener(this);
            add(spinner);
            return spinner;
        }

        /**
         * The tool field is assigned before the widgets are updated, so the change and action
         * events they fire write the same values straight back to the tool.
         */
        public void setObject(final Object o) {
            super.setObject(o);
            this.tool = (ArrowsTool) o;
            arrowStyleStart.setSelectedIndex(tool.getArrowStyleStart());
            arrowStyleEnd.setSelectedIndex(tool.getArrowStyleEnd());
            arrowWidth.setValue(new Float(tool.getArrowWidth()));
            arrowLength.setValue(new Float(tool.getArrowLength()));
        }

        /**
         * Events that arrive before setObject are ignored for the arrow fields because tool is
         * still null; other sources are left to the superclass handler.
         */
        public void stateChanged(final ChangeEvent e) {
            super.stateChanged(e);
            final Object source = e.getSource();
            if (tool != null) {
                if (source == arrowWidth) {
                    final float width = ((SpinnerNumberModel) arrowWidth.getModel()).getNumber()
                            .floatValue();
                    tool.setArrowWidth(width);
                } else if (source == arrowLength) {
                    final float length = ((SpinnerNumberModel) arrowLength.getModel()).getNumber()
                            .floatValue();
                    tool.setArrowLength(length);
                }
            }
        }

        /**
         * The selected index is stored as the arrow style, which relies on the combo items having
         * been added in ARROWHEAD constant order.
         */
        public void actionPerformed(final ActionEvent e) {
            final Object source = e.getSource();
            if (tool != null) {
                if (source == arrowStyleStart)
                    tool.setArrowStyleStart(arrowStyleStart.getSelectedIndex());
                else if (source == arrowStyleEnd)
                    tool.setArrowStyleEnd(arrowStyleEnd.getSelectedIndex());
            }
        }
    }
}
