// Stand-in for the portal runtime's API, not the portal server: only what this project calls.
package com.sapportals.portal.prt.util;

public class StringUtils
{

    /** Escapes &amp; &lt; &gt; and &quot; for HTML; null gives an empty string. */
    public static String escapeToHTML(String text)
    {
	if(text == null)
	    return "";
	StringBuffer sb = new StringBuffer(text.length() + 16);
	for(int i=0; i<text.length(); i++) {
	    char c = text.charAt(i);
	    switch(c) {
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		default: sb.append(c);
	    }
	}
	return sb.toString();
    }
}
