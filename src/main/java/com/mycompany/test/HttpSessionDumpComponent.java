/*
 * Renders an HTML table of the servlet session behind a portal request. doContent gathers
 * session-tracking facts from the HttpServletRequest and every session attribute, and feeds them
 * one row at a time through the render helpers into one StringBuffer. That buffer is written to
 * the response only at the end. renderBegin opens the wrapper and the table and renderEnd closes
 * them, so every row must be appended between those two calls; each renderPair overload writes a
 * two-column row, matching the two-column span of the section headers.
 */
package com.mycompany.test;

import com.sapportals.portal.prt.component.AbstractPortalComponent;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentResponse;
import com.sapportals.portal.prt.util.StringUtils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class HttpSessionDumpComponent extends AbstractPortalComponent
{


    public HttpSessionDumpComponent()
    {
    }


    public void doContent(IPortalComponentRequest request, IPortalComponentResponse response)
    {
	HttpServletRequest httpRequest = request.getServletRequest();
	// getSession() without an argument creates a session when the request has none, so the dump
	// always has a session to show, and its id may differ from the requested id shown above it.
	HttpSession session = httpRequest.getSession();

	StringBuffer sb = new StringBuffer(4096);
	renderBegin(sb);

	renderSection(sb, "Session Tracking" );
	renderPair(sb, "Requested Session Id",
		httpRequest.getRequestedSessionId() );

	renderPair(sb, "Is Requested Session Id from Cookie",
		httpRequest.isRequestedSessionIdFromCookie() );

	renderPair(sb, "Is Requested Session Id from URL",
		httpRequest.isRequestedSessionIdFromURL() );

	renderPair(sb, "Is Requested Session Id valid",
		httpRequest.isRequestedSessionIdValid() );

	renderPair(sb, "Current Session Id",
		session.getId() );
	renderPair(sb, "Session Created Time",
		session.getCreationTime() );
	renderPair(sb, "Session Last Accessed Time",
		session.getLastAccessedTime() );
	renderPair(sb, "Session Max Inactive Interval Seconds",
		session.getMaxInactiveInterval() );

	renderSection(sb, "Session values" );

	// Each attribute value goes through the Object overload of renderPair, so it is shown as the
	// escaped result of its toString().
	for(Enumeration names = session.getAttributeNames(); names.hasMoreElements(); ) {
	    String name = (String)names.nextElement();
	    renderPair(sb, name, session.getAttribute(name) );
	}

	renderEnd(sb);
	response.write(sb.toString());
    }


    /**
     * Answers true whatever the request and times are, so any cached output of this component is
     * treated as expired and each call shows the session as it is now.
     */
    public boolean hasExpired(IPortalComponentRequest request, long creationTime, long currentTime)
    {
	return true;
    }


    private void renderBegin(StringBuffer sb)
    {
	sb.append("<DIV class=\"gSAPGroup\">")
		.append("<H2 class=\"gSAPH2\">HttpServletSession Dump </H2>")
		.append("<TABLE class=\"gSAPTable\">\r\n")
	;
    }


    private void renderEnd(StringBuffer sb)
    {
	sb.append("</TABLE>\r\n")
		.append("</DIV>")
	;
    }


    private void renderSection(StringBuffer sb, String name)
    {
	sb.append("<TR><TD class=\"gSAPTh\" COLSPAN=\"2\">")
	  .append(StringUtils.escapeToHTML(name))
	  .append("</TD></TR>\r\n");
    }


    private void renderPair(StringBuffer sb, String key, String value)
    {
	sb.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(key))
		.append("</TD><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(value))
		.append("</TD></TR>\r\n")
	;
    }


    /**
     * The boolean, int and long overloads append the value directly, since its text cannot contain
     * markup; only the key is escaped.
     */
    private void renderPair(StringBuffer sb, String key, boolean value)
    {
	sb.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(key))
		.append("</TD><TD class=\"gSAPTd\">")
		.append(value)
		.append("</TD></TR>\r\n")
	;
    }


    private void renderPair(StringBuffer sb, String key, int value)
    {
	sb.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(key))
		.append("</TD><TD class=\"gSAPTd\">")
		.append(value)
		.append("</TD></TR>\r\n")
	;
    }


    private void renderPair(StringBuffer sb, String key, long value)
    {
	sb.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(key))
		.append("</TD><TD class=\"gSAPTd\">")
		.append(value)
		.append("</TD></TR>\r\n")
	;
    }


    private void renderPair(StringBuffer sb, String key, Object value)
    {
	sb.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(key))
		.append("</TD><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(value.toString()))
		.append("</TD></TR>\r\n")
	;
    }

    private void renderPairWithRawValue(StringBuffer sb, String key, String value)
    {
	sb.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(key))
		.append("</TD><TD class=\"gSAPTd\">")
		.append(value) // value is already HTML, written unescaped
		.append("</TD></TR>\r\n")
	;
    }

}
