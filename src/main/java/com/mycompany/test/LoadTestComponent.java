/*
 * Generates configurable load for a portal request. doContent reads six integer settings, each
 * from the query string or else the component profile, then allocates memory, writes a random
 * payload, sleeps and spins according to them, logging each step as a table row. Memory is built
 * as chains of MemoryContainer objects: a chain allocated for one roundtrip is dropped at once,
 * one kept in the static field is shared by every instance and request, and one is handed to
 * SessionMemoryAccessor for the session. The HTML table is assembled in one StringBuffer and
 * written last, after any random payload, with timestamps taken just before.
 */
package com.mycompany.test;

import com.sapportals.portal.prt.component.AbstractPortalComponent;
import com.sapportals.portal.prt.component.IPortalComponentProfile;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentResponse;
import com.sapportals.portal.prt.util.StringUtils;

import java.util.Date;

public class LoadTestComponent extends AbstractPortalComponent
{

    /**
     * Head of the static memory chain; new allocations are prepended so earlier ones stay
     * reachable through it until a negative staticMemory value or destroy() sets it to null.
     * doContent reads and writes it only under the class lock.
     */
    private static MemoryContainer m_staticMemory;


    public LoadTestComponent()
    {
    }


    public void doContent(IPortalComponentRequest request, IPortalComponentResponse response)
    {
	long startTime = System.currentTimeMillis();

	// Get parameters values from query string or profile
	IPortalComponentProfile profile = request.getComponentContext().getProfile();
	// A missing or non-numeric value falls back to 0, which makes the matching step do nothing, or
	// for the two memory chains only report what is already held.
	int sizeVal = getPropertyAsInt(request, profile, "size", 0);
	int sleepTimeVal = getPropertyAsInt(request, profile, "sleepTime", 0);
	int elapsedTimeVal = getPropertyAsInt(request, profile, "elapsedTime", 0);
	int dynamicMemoryVal = getPropertyAsInt(request, profile, "dynamicMemory", 0);
	int staticMemoryVal = getPropertyAsInt(request, profile, "staticMemory", 0);
	int sessionMemoryVal = getPropertyAsInt(request, profile, "sessionMemory", 0);

	StringBuffer sb = new StringBuffer(2048);
	renderBegin(sb);
	renderSection(sb, "Parameters taken from QueryString / Profile");
	renderParameterLine(sb, "dynamicMemory", "Component Dynamic Memory to allocate every roundtrip", "kB", dynamicMemoryVal);
	renderParameterLine(sb, "staticMemory", "Component Static Memory to allocate and keep", "kB", staticMemoryVal);
	renderParameterLine(sb, "sessionMemory", "Session Memory to allocate and keep", "kB", sessionMemoryVal);
	renderParameterLine(sb, "size", "Size of random string in response", "Bytes", sizeVal);
	renderParameterLine(sb, "sleepTime", "Time in Thread.sleep() in roundtrip, without CPU load", "ms", sleepTimeVal);
	renderParameterLine(sb, "elapsedTime", "Minimal elapsed time in this roundtrip, on CPU load", "ms", elapsedTimeVal);

	renderSection(sb, "Process Log");

	if(dynamicMemoryVal > 0) { // dynamic memory allocation
		// The returned chain is discarded, so this memory becomes garbage as soon as the call
		// returns and only adds collector work.
		allocateToDynamic(dynamicMemoryVal, null);
	    renderLogLine(sb, new StringBuffer().append("Dynamic Memory of ").append(dynamicMemoryVal).append(" kb allocated").toString());
	}

	synchronized(LoadTestComponent.class) { // one roundtrip at a time reads and replaces the static reference
	if(staticMemoryVal > 0) { // static memory allocation
	    if(m_staticMemory==null) {
		// There is no static memory reference hold by component, allocating new one
		m_staticMemory = allocateToStatic(staticMemoryVal, null);
		renderLogLine(sb, new StringBuffer().append("Static Memory ").append(staticMemoryVal).append(" kb allocated").toString());
	    }
	    else {
		// Allocating and chain static container to current one
		m_staticMemory = allocateToStatic(staticMemoryVal, m_staticMemory);
		renderLogLine(sb, new StringBuffer().append("Static Memory ").append(staticMemoryVal).append(" kb allocated and chained to current one").toString());
	    }
	}
	else
	if(staticMemoryVal == 0) {
	    if(m_staticMemory!=null)
		renderLogLine(sb, "Static Memory from previous roundtrips still available");
	}
	else {
	    // ( staticMemoryVal < 0 ) releasing static memory
	    m_staticMemory = null;
	    renderLogLine(sb, "Static Memory released");
	}
	}

	// Session memory follows the same three cases as static memory, but the chain is read and
	// stored through SessionMemoryAccessor; the new head references the old chain, so storing the
	// head keeps both.
	MemoryContainer oldSessionMemory = SessionMemoryAccessor.getSessionValue(request);
	MemoryContainer newSessionMemory = null;
	if(sessionMemoryVal > 0) { // session memory allocation
	    if(oldSessionMemory==null) {
		// There is no session memory reference hold in session, allocating new one
		newSessionMemory = allocateToSession(sessionMemoryVal, null);
		SessionMemoryAccessor.putSessionValue(request, newSessionMemory); // required! put in session object
		renderLogLine(sb, new StringBuffer().append("Session Memory ").append(sessionMemoryVal).append(" kb allocated").toString());
	    }
	    else {
		// Allocating and chain session container to current one. required! put in session object
		newSessionMemory = allocateToSession(sessionMemoryVal, oldSessionMemory);
		SessionMemoryAccessor.putSessionValue(request, newSessionMemory);
		renderLogLine(sb, new StringBuffer().append("Session Memory ").append(sessionMemoryVal).append(" kb allocated and chained to current one").toString());
	    }
	}
	else
	if(sessionMemoryVal == 0) {
	    if(oldSessionMemory!=null)
		renderLogLine(sb, "Session Memory from previous roundtrips still available");
	}
	else {
	    // ( sessionMemoryVal < 0 ) releasing session memory
	    SessionMemoryAccessor.removeSessionValue(request);
	    renderLogLine(sb, "Session Memory released");
	}


	// appending random string of "size" bytes length to response (in comment)
	if(sizeVal > 0) {
	    // The payload is written straight to the response before the table, wrapped in an HTML
	    // comment so it is not displayed; its characters are letters only, so it cannot end the
	    // comment early.
	    StringBuffer result = new StringBuffer(sizeVal);
	    RandomStringGenerator.appendRandomString(result, sizeVal);
	    response.write("\r\n<!--\r\n");
	    response.write(result.toString());
	    response.write("\r\n-->\r\n");

	    renderLogLine(sb, new StringBuffer().append("Random String of ").append(sizeVal).append(" bytes included to response").toString() );
	}

	// calling Thread.sleep(sleepTimeVal) without CPU load
	if(sleepTimeVal > 0) {
	    renderLogLine(sb, new StringBuffer().append("Waiting in Thread.sleep for ").append(sleepTimeVal).append(" ms without CPU load").toString() );
	    try {
		Thread.sleep(sleepTimeVal);
	    }
	    catch(InterruptedException ie) {
		renderLogLine(sb, "Wait interrupted");
	    }
	}
	// waiting in empty cycle until "elapsedTime" is reached (with CPU load)
	if(elapsedTimeVal > 0) {
	    renderLogLine(sb, new StringBuffer().append("Waiting until minimal elapsed time pro roundrip ").append(elapsedTimeVal).append(" ms is reached").toString());
	    // The deadline counts from startTime, so time already spent, including the sleep above,
	    // counts toward it; for example sleepTime 300 and elapsedTime 500 leave roughly 200 ms of
	    // spinning, and an elapsedTime no larger than the sleep spins not at all.
	    while(startTime+elapsedTimeVal > System.currentTimeMillis()) {
		for(int i=0; i<100; i++) {
		}
	    }
	}

	long stopTime = System.currentTimeMillis();
	
	renderSection(sb, "TimeStamps");
	renderTimingLine(sb, "Start", new Date(startTime).toString(), "ms", startTime);
	renderTimingLine(sb, "Stop", new Date(stopTime).toString(), "ms", stopTime);
	renderTimingLine(sb, "Elapsed time", "(Stop-Start)", "ms", (stopTime-startTime));

	renderEnd(sb);
	response.write(sb.toString());
    }

    /**
     * Clears the static chain when the component is destroyed so it can be collected.
     */
    public void destroy()
    {
	m_staticMemory = null;
    }


    /**
     * Builds a chain of size*10 containers, treating each as 100 bytes, with chain at its tail.
     * For size 2 it makes one container and then 19 more as i runs 1900, 1800 ... 100, giving 20;
     * the returned head is the newest container. allocateToStatic and allocateToSession work the
     * same way.
     */
    public static MemoryContainer allocateToDynamic(int size, MemoryContainer chain)
    {
	final int MEM_CONTAINER_SIZE = 100;
	long sizeBytes = size*1000; // requested in kb, calculated in b
	MemoryContainer mem = new MemoryContainer(chain);
	for(long i = sizeBytes-MEM_CONTAINER_SIZE; i>0; i-=MEM_CONTAINER_SIZE)
	    mem = new MemoryContainer(mem);

	return mem;
    }

    public static MemoryContainer allocateToStatic(int size, MemoryContainer chain)
    {
	final int MEM_CONTAINER_SIZE = 100;
	long sizeBytes = size*1000; // requested in kb, calculated in b
	MemoryContainer mem = new MemoryContainer(chain);
	for(long i = sizeBytes-MEM_CONTAINER_SIZE; i>0; i-=MEM_CONTAINER_SIZE)
	    mem = new MemoryContainer(mem);

	return mem;
    }

    public static MemoryContainer allocateToSession(int size, MemoryContainer chain)
    {
	final int MEM_CONTAINER_SIZE = 100;
	long sizeBytes = size*1000; // requested in kb, calculated in b
	MemoryContainer mem = new MemoryContainer(chain);
	for(long i = sizeBytes-MEM_CONTAINER_SIZE; i>0; i-=MEM_CONTAINER_SIZE)
	    mem = new MemoryContainer(mem);

	return mem;
    }



    /**
     * Looks up propName first among the request parameters and only when absent there in the
     * component profile, returning defaultValue when neither has it.
     */
    public static String getProperty(IPortalComponentRequest request, IPortalComponentProfile profile, String propName, String defaultValue)
    {
	String strValue;

	strValue = request.getParameter(propName);

	if( strValue==null )
	    strValue = profile.getProperty(propName);

	return strValue==null?defaultValue:strValue;
    }

    /**
     * The empty-string default makes an absent property fail Integer.parseInt like any non-numeric
     * text, so both cases end in defaultValue.
     */
    public static int getPropertyAsInt(IPortalComponentRequest request, IPortalComponentProfile profile, String propName, int defaultValue)
    {
	String strValue = getProperty(request, profile, propName, "");
	try {
	    return Integer.parseInt(strValue);
	}
	catch(NumberFormatException e) {
	    return defaultValue;
	}
    }


/////////////////////////////////////////////////////////
//  Rendering output functions
//
    private void renderBegin(StringBuffer sb)
    {
	sb.append("<DIV class=\"gSAPGroup\">")
		.append("<H2 class=\"gSAPH2\">Load Test Component</H2>")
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
     * Section and log rows span four columns to line up with the four-cell parameter and timing
     * rows.
     */
    private void renderSection(StringBuffer sb, String name)
    {
	sb.append("<TR><TD class=\"gSAPTh\" COLSPAN=\"4\">")
	  .append(StringUtils.escapeToHTML(name))
	  .append("</TD></TR>\r\n");
    }


    private void renderLogLine(StringBuffer sb, String value)
    {
	sb.append("<TR><TD class=\"gSAPTd\" COLSPAN=\"4\">")
		.append(StringUtils.escapeToHTML(value))
		.append("</TD></TR>\r\n")
	;
    }


    /**
     * Writes key, right-aligned value, unit and description as four cells; only the numeric value
     * is appended unescaped.
     */
    private void renderParameterLine(StringBuffer sb, String key, String desc, String unit, int value)
    {
	sb.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(key))
		.append("</TD><TD class=\"gSAPTd\" align=\"right\">")
		.append(value)
		.append("</TD><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(unit))
		.append("</TD><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(desc))
		.append("</TD></TR>\r\n")
	;
    }


    private void renderTimingLine(StringBuffer sb, String key, String desc, String unit, long value)
    {
	sb.append("<TR><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(key))
		.append("</TD><TD class=\"gSAPTd\" align=\"right\">")
		.append(value)
		.append("</TD><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(unit))
		.append("</TD><TD class=\"gSAPTd\">")
		.append(StringUtils.escapeToHTML(desc))
		.append("</TD></TR>\r\n")
	;
    }

}
