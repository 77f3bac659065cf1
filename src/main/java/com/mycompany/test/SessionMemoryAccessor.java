package com.mycompany.test;

import com.sapportals.portal.prt.component.IPortalComponentRequest;

import javax.servlet.http.HttpSession;

/**
 * This class contains utility methods to access session memory.
 */
public class SessionMemoryAccessor {

    // namespace under which this component stores values in the session memory
    private static final String NAMESPACE = "com.mycompany.test.LoadTestMemory";

    public static MemoryContainer getSessionValue(IPortalComponentRequest request) {

        // Passing false keeps reads from creating a session.
        HttpSession httpSess = request.getServletRequest().getSession(false);
        if (httpSess != null) {
            Object store = httpSess.getAttribute(NAMESPACE);
            if (store != null && store instanceof MemoryContainer) {
                return (MemoryContainer)store;
            }
        }

        // Null means no session exists, nothing is stored under NAMESPACE, or the stored value is
        // not a MemoryContainer.
        return null;

    }

    public static void putSessionValue(IPortalComponentRequest request, MemoryContainer mem) {

        // getSession() creates the session when the request has none, so the value is kept.
        HttpSession httpSess = request.getServletRequest().getSession();
        httpSess.setAttribute(NAMESPACE, mem);

    }

    public static void removeSessionValue(IPortalComponentRequest request) {

        HttpSession httpSess = request.getServletRequest().getSession(false);
        if (httpSess != null) {
            httpSess.removeAttribute(NAMESPACE);
        }

    }

}
