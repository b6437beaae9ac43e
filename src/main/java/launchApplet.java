/*
 * Renders a localized HTML page that embeds a Java applet through an OBJECT tag with a nested
 * EMBED tag. Each request runs _jspService, which loads the "webapp" resource bundle for the
 * request locale to get the page texts and charset. It picks a plugin download location from the
 * User-Agent header and copies request parameters into the applet settings through escapeHtml. The
 * _jspx_init guard runs before any output is written, and the finally block flushes and releases
 * the page context whether or not rendering failed.
 */
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.jasper.JasperException;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspWriterImpl;

public class launchApplet extends HttpJspBase {

  /**
   * Set once by _jspx_init and never reset, so initialization work runs at most once per servlet
   * instance.
   */
  private boolean initialized = false;

  /**
   * Synchronized so that concurrent first requests cannot both see the flag as false; later calls
   * return at once.
   */
  public final synchronized void _jspx_init() throws JasperException {
    if (initialized)
      return;

    initialized = true;
  }

  // Escapes request values so they cannot break out of the HTML attributes they are written into.
  private static String escapeHtml(String value) {
    // Every caller here passes a non-null value, because each request parameter falls back to a
    // default before it is escaped.
    if (value == null)
      return null;
    // The capacity is only a starting size, because escaped characters grow the text. For example,
    // "a&b" (3 chars) becomes "a&amp;b" (7 chars).
    StringBuffer escaped = new StringBuffer(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Only these five characters are rewritten and all others are copied unchanged, so "a<b"
      // becomes "a&lt;b" and "it's" becomes "it&#39;s".
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }


  /**
   * Builds the whole page for one request, writing static markup and computed values in document
   * order to the same buffered writer.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    String  _value = null;
    try {

      _jspx_init();
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=ISO-8859-1");
      // The arguments are, in order, no error page URL, session required, an 8192-character buffer
      // and auto-flush enabled.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"", true, 8192, true);
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      out.write("<!--\r\nFile: launchApplet.jsp\r\n\r\nCopyright (c) 2000 Example Corp.\r\nAll Rights Reserved.\r\n-->\r\n\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n\r\n");

	
	// A missing bundle or missing key throws MissingResourceException, which the catch block below
	// passes to handlePageException.
	ResourceBundle resources = ResourceBundle.getBundle("webapp", request.getLocale());

      out.write("\r\n\r\n");

	// Requests the bundle's charset in place of the ISO-8859-1 type set before the page context
	// was created; the same value is repeated in the META tag below.
	response.setContentType("text/html; charset=" + resources.getString("charset"));

      out.write("\r\n\r\n<HTML>\r\n\r\n<HEAD>\r\n<META content=\"text/html; charset=");

	out.print(resources.getString("charset"));

      out.write("\">\r\n<TITLE>");

	out.print(resources.getString("applet.title"));

      out.write("</TITLE>\r\n</HEAD>\r\n\r\n<BODY>\r\n<H1><CENTER>");

	out.print(resources.getString("applet.title"));

      out.write("</CENTER></H1>\r\n");

	out.print(resources.getString("applet.instructions"));

      out.write("\r\n<BR>\r\n<CENTER>\r\n");

	String pluginURL = null;
	// When the User-Agent header is absent, the null check sends the request to the else branch. A
	// header like "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)" contains "Win" after
	// position 0, so it gets the local installer path.
	String userAgent = request.getHeader("User-Agent");
	if (userAgent != null && userAgent.indexOf("Win") > 0) {
		pluginURL = "../plugins/plugin-win32.exe";
	}
	else {
		pluginURL = "http://java.sun.com/products/plugin/download/all.html TARGET=_blank";
	}

      out.write("\r\n<!--\r\n// the OBJECT tag is for IE.  <EMBED> is for Netscape.  Netscape should parse the <PARAM> tags embedded within the OBJECT tag\r\n// but doesn't seem to in practice, thus the parameters are duplicated within the <EMBED> tag.\r\n-->\r\n<OBJECT classid=\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\"\r\nwidth=\"300\" height=\"50\" codebase=\"");

	out.print(pluginURL);

      out.write("#Version=1,4\">\r\n<PARAM name=\"code\" value=\"com.dranotia.markvision.MarkVision\">\r\n<PARAM name=\"codebase\" value=\"../lib\">\r\n<PARAM name=\"archive\" value=\"markvision.jar, products.jar, oem.jar, jh.jar, graniteclient.jar, showimg.jar\">\r\n<PARAM name=\"type\" value=\"application/x-java-applet;version=1.4\">\r\n<PARAM name=\"logging\" value=\"");

	// An absent parameter defaults to "false", or to an empty string for account and password.
	// Every value is written twice, as an OBJECT PARAM here and again as an EMBED attribute, so a
	// new applet parameter needs both places.
	out.print(escapeHtml(request.getParameter("logging") != null ? request.getParameter("logging") : "false"));

      out.write("\">\r\n<PARAM name=\"tracing\" value=\"");

	out.print(escapeHtml(request.getParameter("tracing") != null ? request.getParameter("tracing") : "false"));

      out.write("\">\r\n<PARAM name=\"metal\" value=\"");

	out.print(escapeHtml(request.getParameter("metal") != null ? request.getParameter("metal") : "false"));

      out.write("\">\r\n<PARAM name=\"account\" value=\"");

	out.print(escapeHtml(request.getParameter("account") != null ? request.getParameter("account") : ""));

      out.write("\">\r\n<PARAM name=\"password\" value=\"");

	out.print(escapeHtml(request.getParameter("password") != null ? request.getParameter("password") : ""));

      out.write("\">\r\n<PARAM name=\"autologin\" value=\"");

	out.print(escapeHtml(request.getParameter("autologin") != null ? request.getParameter("autologin") : "false"));

      out.write("\">\r\n<EMBED type=\"application/x-java-applet;version=1.4\"  width=\"300\"  height=\"50\"\r\njava_code=\"com.dranotia.markvision.MarkVision\"\r\njava_codebase=\"../lib\"\r\njava_archive=\"markvision.jar, products.jar, oem.jar, jh.jar, graniteclient.jar, showimg.jar\"\r\npluginspage=\"");

	out.print(pluginURL);

      out.write("\"\r\naccount=\"");

	// These EMBED attributes repeat the PARAM values above and use the same defaults.
	out.print(escapeHtml(request.getParameter("account") != null ? request.getParameter("account") : ""));

      out.write("\"\r\npassword=\"");

	out.print(escapeHtml(request.getParameter("password") != null ? request.getParameter("password") : ""));

      out.write("\"\r\nautologin=\"");

	out.print(escapeHtml(request.getParameter("autologin") != null ? request.getParameter("autologin") : "false"));

      out.write("\"\r\nlogging=\"");

	out.print(escapeHtml(request.getParameter("logging") != null ? request.getParameter("logging") : "false"));

      out.write("\"\r\ntracing=\"");

	out.print(escapeHtml(request.getParameter("tracing") != null ? request.getParameter("tracing") : "false"));

      out.write("\"\r\nmetal=\"");

	out.print(escapeHtml(request.getParameter("metal") != null ? request.getParameter("metal") : "false"));

      out.write("\"\r\n>\r\n<NOEMBED>\r\n");

	out.print(resources.getString("applet.warning")); 

      out.write("\r\n</NOEMBED></EMBED>\r\n</OBJECT>\r\n</CENTER>\r\n<BR>\r\n");

	// MessageFormat puts pluginURL in place of {0} in the bundle pattern, so a literal apostrophe
	// in that pattern must be written as two apostrophes.
	out.println(MessageFormat.format(resources.getString("applet.plugin.instructions"), new Object[]{pluginURL}));

      out.write("\r\n</BODY>\r\n</HTML>\r\n\r\n");
      out.write("\r\n");
    } catch (Exception ex) {
      // Buffered output not yet sent is discarded before handlePageException runs. Errors are
      // rethrown unchanged, and any other Throwable is wrapped in a ServletException.
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (pageContext != null) pageContext.handlePageException(ex);
    } catch (Error ex) { throw ex;
    } catch (Throwable ex) { throw new ServletException(ex); }
	finally {
      // The finally block runs on success and on failure, so buffered output is flushed and the
      // page context goes back to the factory.
      if (out instanceof JspWriterImpl) {
        ((JspWriterImpl)out).flushBuffer();
      }
      if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
    }
  }

}
