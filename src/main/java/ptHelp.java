/*
 * Serves a help page that shows three diagram images for the playlist, artist and search modes. It
 * first looks up a ClientConfiguration from the User-Agent request parameter, whose font face and
 * size style the table cells and selects. The whole page is one form whose Back button submits to
 * the servlet named by targetServlet. A hidden field carries the incoming mode value back, escaped
 * by escapeHtml.
 */
import com.obvelor.patiotunes.ClientConfiguration;
import com.obvelor.patiotunes.PatioTunesServer;
import com.obvelor.patiotunes.util.Build;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class ptHelp implements Servlet {
    /**
     * Used as the form action, so it resolves relative to this page's URL; the form has no method
     * attribute, so browsers submit it with GET.
     */
    private String targetServlet = "pt";
    /**
     * Nothing is kept from the config, which is why getServletConfig has nothing to return.
     */
    public void init(ServletConfig config) throws ServletException {


    }

    public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        // Reads a request parameter named "User-Agent", not the header; the configuration it
        // selects supplies the font face and size written into the style block.
        String userAgent = request.getParameter("User-Agent");
        ClientConfiguration cc = PatioTunesServer.getClientConfiguration(userAgent);

        PrintWriter out = response.getWriter();
        String mode = request.getParameter("mode");

        // Status and header lines go through the same writer as the markup, and the empty line
        // printed last ends that block.
        out.println("HTTP/1.0 200 OK");
        out.println("Server: PatioTunes");
        out.println("Date: " + new Date());
        out.println("Connection: close");
        out.println("Content-Type: text/html");
        out.println("");

        out.println("<html><head>");
        out.println("<!-- version: " + Build.getCompleteVersionString() + "-->");
        out.println("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        out.println("<META name=\"HandheldFriendly\" content=\"True\">");
        out.println("<style type=\"text/css\"><!-- td { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() + ";} select { font-family:" + cc.getFontFace() + "; font-size:" + cc.getFontSize() + "; }--></style>");
        out.println("<title>PatioTunes Options</title>");
        out.println("</head>");
        out.println("<body leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" bgcolor=\"FFFFFF\" alink=\"0000FF\" vlink=\"0000FF\" link=\"0000FF\">");
        // Submitting the Back button sends the form, including the hidden mode field, to the
        // target servlet.
        out.println("<form action='" + getTargetServlet() + "'>");
        out.println("<center><table cellspacing=\"0\" border=\"0\">");
        out.println("<tr valign=\"top\">");
        out.println("<td align=center>");

        out.println("<br><b>PatioTunes Playlist Mode</b><P>");
        out.println("<img src=\"diagram_playlist.gif\" width=500 height=357>");

        out.println("<P><br>");
        out.println("<b>PatioTunes Artist Mode</b><P>");
        out.println("<img src=\"diagram_artist.gif\" width=500 height=717><P>");

        out.println("<P><br>");
        out.println("<b>PatioTunes Search Mode</b><P>");
        out.println("<img src=\"diagram_search.gif\" width=500 height=536><P>");

        out.println("<input type=\"Submit\" name=\"Back\" value=\"Back\">");

        out.println("</td></tr></table></center>");
        // Escaping keeps a quote inside mode from closing the value attribute early; a request
        // without mode sends back the text "null".
        out.println("<input type=hidden name=\"mode\" value=\"" + escapeHtml(mode) + "\">");
        out.println("</form>");

        out.println("</body></html>");
    }

    // escapes text for use inside an HTML attribute value; null becomes "null"
    private static String escapeHtml(String value) {
        String text = String.valueOf(value);
        StringBuffer sb = new StringBuffer();
        // Each character is handled once, so an existing entity is escaped again: "&amp;" becomes
        // "&amp;amp;", and a"b becomes a&quot;b.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else if (c == '\'') sb.append("&#39;");
            else sb.append(c);
        }
        return sb.toString();
    }

    private String getTargetServlet() {
        return targetServlet;
    }

    private void setTargetServlet(String value) {
        this.targetServlet = value;
    }

    public void destroy() {
    }

    public String getServletInfo() {
        // No description is offered; callers get null.
        return null;
    }

    public ServletConfig getServletConfig() {
        // Returns null because init keeps no config.
        return null;
    }
}
