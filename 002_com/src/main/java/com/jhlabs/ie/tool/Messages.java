package com.jhlabs.ie.tool;

import java.util.ResourceBundle;

/**
 * Labels of the tool customizers, from messages.properties beside this class.
 */
public class Messages {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle( "com.jhlabs.ie.tool.messages" );

    public static String ArrowsTool_arrowhead_label_name = BUNDLE.getString( "ArrowsTool_arrowhead_label_name" );

    public static String ArrowsTool_arrowhead_tooltip = BUNDLE.getString( "ArrowsTool_arrowhead_tooltip" );

}
