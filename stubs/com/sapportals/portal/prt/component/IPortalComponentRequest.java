// Stand-in for the portal runtime's API, not the portal server: only what this project calls.
package com.sapportals.portal.prt.component;

import com.sapportals.portal.prt.resource.IResource;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

public interface IPortalComponentRequest
{

    HttpServletRequest getServletRequest();

    ServletConfig getServletConfig();

    IPortalComponentContext getComponentContext();

    String getParameter(String name);

    IResource getResource(String type, String path);
}
