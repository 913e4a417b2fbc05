/*
 * Turns a chart definition source named in request parameters into JavaScript that writes the
 * chart's markup into the calling page. doGet reads the parameters through CustomAttributes and
 * builds a LocalChartDef. It then has OutTag create either file-backed or streamable content and,
 * when needed, stores that content with the inherited setObject under its id, where the inherited
 * findObject can look it up later. Each markup line is sent as a document.write call. Failures
 * become either a ServletException or an escaped script message, depending on ignoreError.
 */
package com.nortatix.webapp.chart;

import com.nortatix.core.Strings;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

// This servlet renders the markup for an image.
public class ChartMarkupServlet extends ChartContentServlet
{
    // Implements the HttpServlet::doGet() method
    //
    // @param request The servlet request.
    // @param response The servlet response.
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        boolean ignoreError = false;

        try {
            printDebug("com.nortatix.web.chart.ChartMarkupServlet.doGet()");

            // Set the content type to client.
            response.setContentType("text/javascript");

            // Set custom attributes
            CustomAttributes attrs = new CustomAttributes(request);

            // Only a value equal to "true", ignoring case, sets the flag. Once set, errors are
            // rethrown as a ServletException instead of being written into the script.
            if ( attrs.ignoreError != null && new Boolean(attrs.ignoreError).equals(Boolean.TRUE) )
                ignoreError = true;

            // The servlet requires chart-def source file.
            if( attrs.source != null && attrs.source.length() > 0) {

                // Get chart data source
                URL contextURLObject = DefTag.getContextURL(request);
                URL sourceURL = new URL(contextURLObject, attrs.source);
                // Relative sources resolve against the context URL; a source whose protocol or
                // host differs is rejected. String.valueOf turns a null authority into "null", so
                // two URLs with no authority still compare equal.
                if ( !sourceURL.getProtocol().equals(contextURLObject.getProtocol())
                    || !String.valueOf(sourceURL.getAuthority()).equals(String.valueOf(contextURLObject.getAuthority())) )
                    throw new IllegalArgumentException("Invalid source parameter.");
                Map attributes = DefTag.createContextAttributeMap(request);
                ChartDef chartDef =
                    new LocalChartDef(sourceURL, attributes, contextURLObject, null);

                // Create the content
                Content content = null;

                String contentID = attrs.ID;
                // Without an ID parameter, the id is "chart" followed by the current time in
                // milliseconds.
                if ( contentID == null )
                    contentID = "chart" + System.currentTimeMillis();

                if ( attrs.outputFile != null && attrs.outputFile.length() > 0 ) {
                    content =
                        OutTag.createFileableContent(
                            attrs,
                            contentID,
                            chartDef,
                            getServletContext(),
                            request);

                    // File-backed content is stored only when caching is enabled.
                    if ( content.isCacheEnabled() )
                        setObject(contentID, content, content.getScope(), request);
                } else {
                    content = OutTag.createStreamableContent(attrs, contentID, chartDef, request);

                    // Non-inline content must be stored so it can be fetched later by id; inline
                    // content needs storing only when cached.
                    if ( ! content.hasInlineContent() || content.isCacheEnabled() )
                        setObject(contentID, content, content.getScope(), request);
                }

                // Stream the resulting markup.
                String markup = content.getMarkup();

                // The tokenizer skips empty lines, so each non-empty markup line becomes one
                // document.write statement.
                StringTokenizer st = new StringTokenizer(markup, "\n");
                PrintWriter printWriter = response.getWriter();
                while (st.hasMoreTokens()) {
                    printWriter.print("document.write('");
                    printWriter.print(escapeScriptString(st.nextToken()));
                    printWriter.println("');");
                }
            }
            else {
                throw new IllegalArgumentException(
                    "Request does not contain mandatory source parameter.");
            }
        }
        catch(Throwable th) {
        // Return the exception as javascript reply.
            if ( ignoreError )
                throw new ServletException(Strings.toString(th));
            else {
                // Escape the message so it cannot break out of the script string or inject markup.
                String message = th.toString().replace("\\", "\\\\").replace("'", "\\'")
                    .replace("<", "&lt;").replace(">", "&gt;").replace("\r", " ").replace("\n", " ");
                PrintWriter printWriter = response.getWriter();
                printWriter.print("document.write('<p>');");
                printWriter.print("document.write('" + message + "');");
                printWriter.print("document.write('</p>');");
                log("Exception in ChartMarkupServlet", th);
                if (debug)
                    th.printStackTrace();
            }
        }
    }

    // Escapes a line so it stays inside a single-quoted script string.
    private static String escapeScriptString(String s)
    {
        // Backslashes are escaped first so the backslashes added later are not doubled. For
        // example, it's becomes it\'s. U+2028 and U+2029 are escaped because older JavaScript
        // treats them as line ends inside a string.
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r")
            .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
