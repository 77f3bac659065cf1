// Stand-in for the portal runtime's API, not the portal server: only what this project calls.
package com.sapportals.portal.prt.component;

public abstract class AbstractPortalComponent
{

    public abstract void doContent(IPortalComponentRequest request, IPortalComponentResponse response);

    public void destroy()
    {
    }
}
