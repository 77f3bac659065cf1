/*
 * Renders a diagnostic HTML table of what the servlet layer reports about the current portal
 * request: request line and server details, all headers, all parameters with each of their values,
 * cookies, session-tracking facts and session attributes. doContent reads these from the
 * HttpServletRequest, the ServletConfig and its ServletContext. It appends each one as a row
 * through the render helpers into one StringBuffer, which is written to the response at the end.
 * renderBegin must come first and renderEnd last, since they open and close the table that every
 * row sits in.
 */
package com.mycompany.test;

import com.sapportals.portal.prt.component.AbstractPortalComponent;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentResponse;
import com.sapportals.portal.prt.util.StringUtils;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestSnifferComponent extends AbstractPortalComponent
{


    public RequestSnifferComponent()
    {
    }


    public void doContent(IPortalComponentRequest request, IPortalComponentResponse response)
    {
	ServletConfig  config  = request.getServletConfig();
	ServletContext context = request.getServletConfig().getServletContext();
	HttpServletRequest httpRequest = request.getServletRequest();
	// getSession() with no argument creates a session when none exists, so the session sections
	// below always have one to show, and its id can differ from the requested one.
	HttpSession session = httpRequest.getSession();

	StringBuffer sb = new StringBuffer(4096);
	renderBegin(sb);

	renderSection(sb, "Request Information" );
	renderPair(sb, "Protocol",
		httpRequest.getProtocol() );
	renderPair(sb, "HTTP Method",
		httpRequest.getMethod() );
	renderPair(sb, "Scheme",
		httpRequest.getScheme() );
	renderPair(sb, "Server Name",
		httpRequest.getServerName() );
	// Java picks the renderPair overload from the argument's static type: ints and booleans are
	// appended as they are, Strings are escaped, and other objects such as the Locale are escaped
	// after toString().
	renderPair(sb, "Server Port",
		httpRequest.getServerPort() );
	renderPair(sb, "Request URI",
		httpRequest.getRequestURI() );
	renderPair(sb, "Query String",
		httpRequest.getQueryString() );
	renderPair(sb, "Remote Host",
		httpRequest.getRemoteHost() );
	renderPair(sb, "Remote Addr",
		httpRequest.getRemoteAddr() );
	renderPair(sb, "Remote User",
		httpRequest.getRemoteUser() );
	renderPair(sb, "Auth Type",
		httpRequest.getAuthType() );
	renderPair(sb, "Character Encoding",
		httpRequest.getCharacterEncoding() );
	// The servlet API reports -1 here when the body length is unknown.
	renderPair(sb, "Content Length",
		httpRequest.getContentLength() );
	renderPair(sb, "Content Type",
		httpRequest.getContentType() );
	renderPair(sb, "Locale",
		httpRequest.getLocale() );
	renderPair(sb, "Request Is Secure",
		httpRequest.isSecure() );
	renderPair(sb, "Servlet Name",
		config.getServletName() );
	renderPair(sb, "Server Info",
		context.getServerInfo() );
	renderPair(sb, "Context Path",
		httpRequest.getContextPath() );
	renderPair(sb, "Servlet Path",
		httpRequest.getServletPath() );
	renderPair(sb, "Path Info",
		httpRequest.getPathInfo() );
	renderPair(sb, "Path Trans",
		httpRequest.getPathTranslated() );

	renderSection(sb, "Request Headers" );
	for(Enumeration e = httpRequest.getHeaderNames(); e.hasMoreElements(); ) {
	    String key = (String)e.nextElement();
	    // getHeader returns only the first value of a header that occurs more than once.
	    String value = httpRequest.getHeader(key);
	    renderPair(sb,key, value);
	}

	renderSection(sb, "Request Parameters parsed" );
	for(Enumeration e = httpRequest.getParameterNames(); e.hasMoreElements(); ) {
	    String key = (String)e.nextElement();
	    // A parameter can carry several values, so they are laid out as a nested one-column table
	    // with each value escaped. The finished markup then goes in through
	    // renderPairWithRawValue, which escapes only the key, since escaping it again would show
	    // the tags as text.
	    String[] values = httpRequest.getParameterValues(key);
	    StringBuffer sbx = new StringBuffer(1024);
	    sbx.append("<TABLE class=\"gSAPTable\">");
	    for(int i=0; i<values.length; i++ )
	    sbx.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(values[i]))
		.append("</TD></TR>");

	    sbx.append("</TABLE>");

	    renderPairWithRawValue(sb, key, sbx.toString());
	}

	renderSection(sb, "Cookies parsed");
	Cookie[] cookies = httpRequest.getCookies();
	// getCookies() returns null when the request carries no cookies
	if(cookies != null) {
	    for(int i=0; i<cookies.length; i++ ) {
		Cookie cookie = cookies[i];
		renderPair(sb,cookie.getName(), cookie.getValue());
	    }
	}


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
	// Creation and last-access times are milliseconds since the epoch, shown as raw numbers.
	renderPair(sb, "Session Created Time",
		session.getCreationTime() );
	renderPair(sb, "Session Last Accessed Time",
		session.getLastAccessedTime() );
	// A negative interval here means the session never times out, per the servlet API.
	renderPair(sb, "Session Max Inactive Interval Seconds",
		session.getMaxInactiveInterval() );

	renderSection(sb, "Session values" );
	for(Enumeration names = session.getAttributeNames(); names.hasMoreElements(); ) {
	    String name = (String)names.nextElement();
	    renderPair(sb, name, session.getAttribute(name));
	}

	renderEnd(sb);
	response.write(sb.toString());
    }


    /**
     * Answers true whatever the request and times are, so cached output is treated as expired and
     * each call sniffs the current request.
     */
    public boolean hasExpired(IPortalComponentRequest request, long creationTime, long currentTime)
    {
	return true;
    }


    private void renderBegin(StringBuffer sb)
    {
	sb.append("<DIV class=\"gSAPGroup\">")
		.append("<H2 class=\"gSAPH2\">Request Sniffer </H2>")
		.append("<TABLE class=\"gSAPTable\">\r\n")
	;
    }


    private void renderEnd(StringBuffer sb)
    {
	sb.append("</TABLE>\r\n")
		.append("</DIV>")
	;
    }


    /**
     * Section rows span both columns of the two-cell pair rows.
     */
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


    /**
     * Object values are escaped after toString(), so any markup inside a value shows as text.
     */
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
