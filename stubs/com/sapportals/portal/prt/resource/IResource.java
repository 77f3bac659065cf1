// Stand-in for the portal runtime's API, not the portal server: a resource of the application,
// handed from IPortalComponentRequest.getResource to IPortalComponentResponse.include.
package com.sapportals.portal.prt.resource;

public interface IResource
{
}
