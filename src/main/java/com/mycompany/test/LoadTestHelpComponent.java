/*
 * Serves the load test's help page: doContent fetches the JSP resource jsp/help.jsp for this
 * component and includes its output in the response.
 */
package com.mycompany.test;

import com.sapportals.portal.prt.component.AbstractPortalComponent;
import com.sapportals.portal.prt.component.IPortalComponentRequest;
import com.sapportals.portal.prt.component.IPortalComponentResponse;
import com.sapportals.portal.prt.resource.IResource;

public class LoadTestHelpComponent extends AbstractPortalComponent
{

    public LoadTestHelpComponent()
    {
    }


    public void doContent(IPortalComponentRequest request, IPortalComponentResponse response)
    {
	IResource helpPage = request.getResource("jsp", "jsp/help.jsp");
	response.include(request, helpPage);
    }
}
