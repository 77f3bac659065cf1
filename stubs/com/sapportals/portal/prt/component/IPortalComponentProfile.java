// Stand-in for the portal runtime's API, not the portal server: only what this project calls.
package com.sapportals.portal.prt.component;

public interface IPortalComponentProfile
{

    String getProperty(String name);
}
