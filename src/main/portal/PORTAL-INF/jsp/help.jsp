<%@ page contentType="text/html" %>
<DIV class="gSAPGroup">
<H2 class="gSAPH2">Load Test Component Help</H2>
<TABLE class="gSAPTable">
<TR><TD class="gSAPTh" COLSPAN="3">Parameters, taken from the QueryString, else from the component's Profile</TD></TR>
<TR><TD class="gSAPTh">Parameter</TD><TD class="gSAPTh">Unit</TD><TD class="gSAPTh">Description</TD></TR>
<TR><TD class="gSAPTd">dynamicMemory</TD><TD class="gSAPTd">kB</TD><TD class="gSAPTd">Component Dynamic Memory to allocate every roundtrip</TD></TR>
<TR><TD class="gSAPTd">staticMemory</TD><TD class="gSAPTd">kB</TD><TD class="gSAPTd">Component Static Memory to allocate and keep, chained to the memory kept before; a negative value releases it</TD></TR>
<TR><TD class="gSAPTd">sessionMemory</TD><TD class="gSAPTd">kB</TD><TD class="gSAPTd">Session Memory to allocate and keep in the HTTP session, chained to the memory kept before; a negative value releases it</TD></TR>
<TR><TD class="gSAPTd">size</TD><TD class="gSAPTd">Bytes</TD><TD class="gSAPTd">Size of random string in response, written in an HTML comment</TD></TR>
<TR><TD class="gSAPTd">sleepTime</TD><TD class="gSAPTd">ms</TD><TD class="gSAPTd">Time in Thread.sleep() in roundtrip, without CPU load</TD></TR>
<TR><TD class="gSAPTd">elapsedTime</TD><TD class="gSAPTd">ms</TD><TD class="gSAPTd">Minimal elapsed time in this roundtrip, on CPU load</TD></TR>
<TR><TD class="gSAPTh" COLSPAN="3">Example</TD></TR>
<TR><TD class="gSAPTd" COLSPAN="3">/irj/servlet/prt/portal/prtroot/com.mycompany.test.LoadTestComponent?size=200&amp;staticMemory=100&amp;sleepTime=100</TD></TR>
</TABLE>
</DIV>
