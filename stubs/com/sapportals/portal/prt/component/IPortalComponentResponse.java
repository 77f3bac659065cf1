// Stand-in for the portal runtime's API, not the portal server: only what this project calls.
package com.sapportals.portal.prt.component;

import com.sapportals.portal.prt.resource.IResource;

public interface IPortalComponentResponse
{

    void write(String text);

    void include(IPortalComponentRequest request, IResource resource);
}
