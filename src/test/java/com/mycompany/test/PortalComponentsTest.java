/*
 * Starts the portal runtime once on a free port against src/main/portal. It then drives each
 * component of the application with real HTTP requests and checks the HTML they return. start sets
 * the shared base URL that every request is built on, and stop shuts the server down after all
 * tests. client gives each caller its own cookie store, so a test can keep one session across
 * requests. get asserts status 200 and an HTML content type before returning the body. cell and
 * number build or parse the two-column table rows the components print.
 */
package com.mycompany.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sapportals.portal.prt.runtime.PortalRuntime;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts the runtime on the application's descriptor and calls each component over HTTP. */
class PortalComponentsTest
{

    private static Server server;
    private static String base;


    @BeforeAll
    static void start() throws Exception
    {
	// Port 0 lets Jetty choose any free port; the port actually bound is read back from the first
	// connector on the next line.
	server = PortalRuntime.start(0, "src/main/portal", "com.mycompany.test");
	// base ends in the application name and a dot, so appending a component name such as
	// "LoadTestComponent" gives the path the runtime maps to that component.
	base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort()
	    + "/irj/servlet/prt/portal/prtroot/com.mycompany.test.";
    }


    @AfterAll
    static void stop() throws Exception
    {
	server.stop();
    }


    private static HttpClient client()
    {
	// A new CookieManager per client keeps the session cookie across that client's requests only.
	// Clients from HttpClient.newHttpClient() have no cookie handler, so each of their requests
	// arrives without a session.
	return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }


    private static String get(HttpClient client, String path, String... headers) throws Exception
    {
	HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
	// Headers come as name, value pairs, so headers[i+1] is the value for headers[i]; an odd count
	// throws ArrayIndexOutOfBoundsException on the last name.
	for(int i=0; i<headers.length; i+=2)
	    request.header(headers[i], headers[i+1]);
	HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	assertEquals(200, response.statusCode());
	// If the response has no Content-Type, get() throws NoSuchElementException, which also fails
	// the test.
	assertTrue(response.headers().firstValue("Content-Type").get().startsWith("text/html"));
	return response.body();
    }


    private static String cell(String key, String value)
    {
	// The value is inserted as is, so callers can pass escaped text, a nested table, or a regex
	// group such as ([^<]+).
	return "<TD class=\"gSAPTd\">" + key + "</TD><TD class=\"gSAPTd\">" + value + "</TD>";
    }


    private static long number(String body, String key)
    {
	// Numeric rows differ from cell's layout by align="right" on the value. For example,
	// "dynamicMemory</TD><TD class=\"gSAPTd\" align=\"right\">7</TD>" gives 7. The key becomes
	// part of the pattern itself.
	Matcher m = Pattern.compile("<TD class=\"gSAPTd\">" + key + "</TD><TD class=\"gSAPTd\" align=\"right\">(-?\\d+)</TD>").matcher(body);
	// The key is the failure message, so a missing row is named in the report.
	assertTrue(m.find(), key);
	return Long.parseLong(m.group(1));
    }


    @Test
    void loadTestReadsParametersAndWritesRandomString() throws Exception
    {
	// sleepTime=abc is not a number, and the page reports it as 0, as asserted two lines down.
	String body = get(client(), "LoadTestComponent?size=50&dynamicMemory=7&sleepTime=abc");
	assertEquals(7, number(body, "dynamicMemory"));
	assertEquals(0, number(body, "sleepTime"));
	assertEquals(50, number(body, "size"));
	assertTrue(body.contains("Dynamic Memory of 7 kb allocated"));
	// The random letters sit alone between CRLF lines inside an HTML comment, and their count must
	// equal size, here 50.
	Matcher comment = Pattern.compile("<!--\r\n([A-Za-z]*)\r\n-->").matcher(body);
	assertTrue(comment.find());
	assertEquals(50, comment.group(1).length());
    }


    /** Allocates, chains, keeps and releases memory through parameter, whose log lines begin with label. */
    private static void assertKeepsChainsAndReleases(String parameter, String label) throws Exception
    {
	// One cookie-keeping client is used so that session memory stored by one request is found by
	// the next. Static memory does not need the session to be found.
	HttpClient client = client();
	// The "<" right after "allocated" separates the plain allocation message from the "allocated
	// and chained to current one" message.
	assertTrue(get(client, "LoadTestComponent?" + parameter + "=10").contains(label + " 10 kb allocated<"));
	assertTrue(get(client, "LoadTestComponent").contains(label + " from previous roundtrips still available"));
	assertTrue(get(client, "LoadTestComponent?" + parameter + "=20").contains(label + " 20 kb allocated and chained to current one"));
	// A value of -1 releases the kept memory, so the next plain request must no longer report any.
	assertTrue(get(client, "LoadTestComponent?" + parameter + "=-1").contains(label + " released"));
	assertFalse(get(client, "LoadTestComponent").contains(label + " from previous roundtrips still available"));
    }


    @Test
    void loadTestKeepsChainsAndReleasesStaticMemory() throws Exception
    {
	assertKeepsChainsAndReleases("staticMemory", "Static Memory");

	// concurrent roundtrips: one allocates, each other one chains to what is kept
	HttpClient client = client();
	List<CompletableFuture<HttpResponse<String>>> responses = new ArrayList<>();
	// Eight requests of the same size run at once. Exactly one should find nothing kept and
	// allocate; each of the other seven chains to it. That is why chained must be 8 - 1 = 7.
	for(int i=0; i<8; i++)
	    responses.add(client.sendAsync(HttpRequest.newBuilder(URI.create(base + "LoadTestComponent?staticMemory=20000")).build(), HttpResponse.BodyHandlers.ofString()));
	int chained = 0;
	for(CompletableFuture<HttpResponse<String>> response : responses)
	    if(response.get().body().contains("Static Memory 20000 kb allocated and chained to current one"))
		chained++;
	get(client, "LoadTestComponent?staticMemory=-1");
	assertEquals(7, chained);
    }


    @Test
    void loadTestKeepsChainsAndReleasesSessionMemory() throws Exception
    {
	assertKeepsChainsAndReleases("sessionMemory", "Session Memory");
    }


    @Test
    void loadTestTakesAtLeastTheTimeAsked() throws Exception
    {
	// Both sleepTime and elapsedTime must make the reported "Elapsed time" at least the number of
	// milliseconds asked for.
	assertTrue(number(get(client(), "LoadTestComponent?sleepTime=120"), "Elapsed time") >= 120);
	assertTrue(number(get(client(), "LoadTestComponent?elapsedTime=150"), "Elapsed time") >= 150);
    }


    @Test
    void helpPageNamesTheParameters() throws Exception
    {
	String body = get(client(), "LoadTestHelpComponent");
	assertTrue(body.contains("<H2 class=\"gSAPH2\">"));
	for(String name : new String[] { "dynamicMemory", "staticMemory", "sessionMemory", "size", "sleepTime", "elapsedTime" })
	    assertTrue(body.contains("<TD class=\"gSAPTd\">" + name + "</TD>"), name);
    }


    @Test
    void snifferDumpsHeadersParametersAndCookies() throws Exception
    {
	// The only cookie sent is the one in the explicit Cookie header. The repeated p checks that
	// several values are shown, and the quote in X-Probe checks escaping.
	String body = get(HttpClient.newHttpClient(), "RequestSnifferComponent?p=1&p=%3Ci%3E", "X-Probe", "a\"b", "Cookie", "flavour=oat");
	assertTrue(body.contains(cell("X-Probe", "a&quot;b")));
	// %3Ci%3E arrives as <i> and must be printed escaped. Both values of p appear in order, as
	// rows of a nested table.
	assertTrue(body.contains(cell("p", "<TABLE class=\"gSAPTable\"><TR><TD class=\"gSAPTd\">1</TD></TR><TR><TD class=\"gSAPTd\">&lt;i&gt;</TD></TR></TABLE>")));
	assertTrue(body.contains(cell("flavour", "oat")));

	body = get(HttpClient.newHttpClient(), "RequestSnifferComponent");
	// With no query string, the value cell is empty rather than missing.
	assertTrue(body.contains(cell("Query String", "")));
	// With no cookies, the "Cookies parsed" heading is followed directly by the Session Tracking
	// heading, with no cookie row between them.
	assertTrue(body.contains("Cookies parsed</TD></TR>\r\n<TR><TD class=\"gSAPTh\" COLSPAN=\"2\">Session Tracking"));
    }


    @Test
    void sessionDumpShowsSessionAndItsValues() throws Exception
    {
	HttpClient client = client();
	// The first request creates the session, and ([^<]+) captures its id from the value cell.
	Matcher id = Pattern.compile(cell("Current Session Id", "([^<]+)")).matcher(get(client, "HttpSessionDumpComponent"));
	assertTrue(id.find());
	get(client, "LoadTestComponent?sessionMemory=1");
	String body = get(client, "HttpSessionDumpComponent");
	// An unchanged id shows that the cookie kept the same session between the two dumps.
	assertTrue(body.contains(cell("Current Session Id", id.group(1))));
	// The attribute is listed under its name, with the value's default toString: the class name,
	// "@", and a hash.
	assertTrue(Pattern.compile(cell("com.mycompany.test.LoadTestMemory", "com.mycompany.test.MemoryContainer@\\w+")).matcher(body).find());
    }
}
