import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** Asks the page, as the jetty-maven-plugin serves it during the build, for its HTML. */
public class LaunchAppletIT {

  private static final String DOWNLOAD_PAGE =
      "http://java.sun.com/products/plugin/download/all.html TARGET=_blank";

  private static String get(String query, String userAgent) throws IOException {
    URL url = new URL("http://localhost:" + System.getProperty("jetty.http.port", "8080")
        + "/launchApplet.jsp" + query);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestProperty("User-Agent", userAgent);
    assertEquals(200, connection.getResponseCode());
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream in = connection.getInputStream()) {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; )
        body.write(buffer, 0, n);
    }
    return body.toString("ISO-8859-1");
  }

  private static void assertContains(String page, String expected) {
    assertTrue("missing: " + expected + "\n" + page, page.contains(expected));
  }

  @Test
  public void windowsAgentGetsEscapedOptionsAndTheBundledInstaller() throws IOException {
    String page = get("?account=%22%3C%3E%26%27&password=p%26w&autologin=true&logging=true",
        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
    assertContains(page, "<TITLE>Management Console</TITLE>");
    assertContains(page, "<PARAM name=\"account\" value=\"&quot;&lt;&gt;&amp;&#39;\">");
    assertContains(page, "\naccount=\"&quot;&lt;&gt;&amp;&#39;\"");
    assertContains(page, "<PARAM name=\"password\" value=\"p&amp;w\">");
    assertContains(page, "\npassword=\"p&amp;w\"");
    assertContains(page, "<PARAM name=\"autologin\" value=\"true\">");
    assertContains(page, "\nautologin=\"true\"");
    assertContains(page, "<PARAM name=\"logging\" value=\"true\">");
    assertContains(page, "\nlogging=\"true\"");
    assertContains(page, "codebase=\"../plugins/plugin-win32.exe#Version=1,4\"");
    assertContains(page, "pluginspage=\"../plugins/plugin-win32.exe\"");
    assertContains(page, "<A HREF=../plugins/plugin-win32.exe>");
  }

  @Test
  public void otherAgentGetsDefaultsAndTheDownloadPage() throws IOException {
    String page = get("", "Mozilla/5.0 (X11; Linux x86_64)");
    for (String option : new String[] {"logging", "tracing", "metal", "autologin"}) {
      assertContains(page, "<PARAM name=\"" + option + "\" value=\"false\">");
      assertContains(page, "\n" + option + "=\"false\"");
    }
    for (String option : new String[] {"account", "password"}) {
      assertContains(page, "<PARAM name=\"" + option + "\" value=\"\">");
      assertContains(page, "\n" + option + "=\"\"");
    }
    assertContains(page, "pluginspage=\"" + DOWNLOAD_PAGE + "\"");
    assertContains(page, "<A HREF=" + DOWNLOAD_PAGE + ">");
  }
}
