// Stand-in for the portal runtime, not the portal server: it reads the application's
// PORTAL-INF/portalapp.xml, creates one instance of each component named there and serves it at
// /irj/servlet/prt/portal/prtroot/<application>.<component> inside a Jetty web application.
package com.sapportals.portal.prt.runtime;

import com.sapportals.portal.prt.component.AbstractPortalComponent;
import com.sapportals.portal.prt.component.IPortalComponentContext;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentResponse;
import com.sapportals.portal.prt.resource.IResource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortalRuntime extends HttpServlet
{

    private final String m_appDir;
    private final String m_appName;
    private final Map<String, AbstractPortalComponent> m_components = new HashMap<>();
    private final Map<String, IPortalComponentContext> m_contexts = new HashMap<>();


    public PortalRuntime(String appDir, String appName)
    {
	m_appDir = appDir;
	m_appName = appName;
    }


    /** Arguments: the application's folder (holding PORTAL-INF) and its name; the port is the system property "port". */
    public static void main(String[] args) throws Exception
    {
	start(Integer.getInteger("port", 8080), args[0], args[1]).join();
    }


    public static Server start(int port, String appDir, String appName) throws Exception
    {
	Server server = new Server(port);
	WebAppContext context = new WebAppContext(appDir, "/irj");
	context.addServlet(new ServletHolder("prt", new PortalRuntime(appDir, appName)), "/servlet/prt/portal/prtroot/*");
	server.setHandler(context);
	server.setStopAtShutdown(true);
	server.start();
	return server;
    }


    public void init() throws ServletException
    {
	try {
	    NodeList components = DocumentBuilderFactory.newInstance().newDocumentBuilder()
		.parse(new File(m_appDir, "PORTAL-INF/portalapp.xml")).getElementsByTagName("component");
	    for(int i=0; i<components.getLength(); i++) {
		Element component = (Element)components.item(i);
		String name = component.getAttribute("name");
		String className = readProperties(component, "component-config").get("ClassName");
		// Each component is created here with its no-argument constructor and never gets an init
		// call, whereas the portal runtime initializes a component before its first request.
		m_components.put(name, (AbstractPortalComponent)Class.forName(className).getDeclaredConstructor().newInstance());
		Map<String, String> profile = readProperties(component, "component-profile");
		m_contexts.put(name, () -> profile::get);
	    }
	}
	catch(Exception e) {
	    throw new ServletException("Cannot load the components of " + m_appDir, e);
	}
    }


    private static Map<String, String> readProperties(Element component, String section)
    {
	Map<String, String> properties = new HashMap<>();
	NodeList sections = component.getElementsByTagName(section);
	for(int i=0; i<sections.getLength(); i++) {
	    NodeList list = ((Element)sections.item(i)).getElementsByTagName("property");
	    for(int j=0; j<list.getLength(); j++) {
		Element property = (Element)list.item(j);
		properties.put(property.getAttribute("name"), property.getAttribute("value"));
	    }
	}
	return properties;
    }


    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
	String prefix = "/" + m_appName + ".";
	String path = request.getPathInfo();
	String name = path != null && path.startsWith(prefix) ? path.substring(prefix.length()) : "";
	AbstractPortalComponent component = m_components.get(name);
	if(component == null) {
	    response.sendError(HttpServletResponse.SC_NOT_FOUND, "No component " + path);
	    return;
	}
	response.setContentType("text/html;charset=UTF-8");
	// Every request is handed to doContent, whatever its mode or event, whereas the portal runtime
	// can route a request to other handlers of AbstractPortalComponent, such as doEdit or doHelp.
	component.doContent(new Request(request, getServletConfig(), m_contexts.get(name)), new Response(response));
    }


    public void destroy()
    {
	for(AbstractPortalComponent component : m_components.values())
	    component.destroy();
    }


    private static class Resource implements IResource
    {
	final String path;

	Resource(String path)
	{
	    this.path = path;
	}
    }


    private static class Request implements IPortalComponentRequest
    {
	private final HttpServletRequest m_request;
	private final ServletConfig m_config;
	private final IPortalComponentContext m_context;

	Request(HttpServletRequest request, ServletConfig config, IPortalComponentContext context)
	{
	    m_request = request;
	    m_config = config;
	    m_context = context;
	}

	public HttpServletRequest getServletRequest()
	{
	    return m_request;
	}

	public ServletConfig getServletConfig()
	{
	    return m_config;
	}

	public IPortalComponentContext getComponentContext()
	{
	    return m_context;
	}

	public String getParameter(String name)
	{
	    return m_request.getParameter(name);
	}

	/** Names PORTAL-INF/path of the application, whatever the type. */
	public IResource getResource(String type, String path)
	{
	    return new Resource("/PORTAL-INF/" + path);
	}
    }


    private static class Response implements IPortalComponentResponse
    {
	private final HttpServletResponse m_response;

	Response(HttpServletResponse response)
	{
	    m_response = response;
	}

	public void write(String text)
	{
	    try {
		m_response.getWriter().write(text);
	    }
	    catch(IOException e) {
		throw new RuntimeException(e);
	    }
	}

	public void include(IPortalComponentRequest request, IResource resource)
	{
	    HttpServletRequest httpRequest = request.getServletRequest();
	    try {
		httpRequest.getRequestDispatcher(((Resource)resource).path).include(httpRequest, m_response);
	    }
	    catch(ServletException | IOException e) {
		throw new RuntimeException(e);
	    }
	}
    }
}
