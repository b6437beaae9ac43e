/*
 * Integration tests that request launchApplet.jsp from a locally running server and check
 * fragments of the returned HTML. Each test calls get with a query string and a User-Agent, then
 * inspects the page with assertContains or assertOption. The port comes from the jetty.http.port
 * system property and falls back to 8080.
 */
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

  /**
   * The value ends with TARGET=_blank, so the assertions expect that whole text inside both the
   * pluginspage attribute and the HREF.
   */
  private static final String DOWNLOAD_PAGE =
      "http://java.sun.com/products/plugin/download/all.html TARGET=_blank";

  private static String get(String query, String userAgent) throws IOException {
    URL url = new URL("http://localhost:" + System.getProperty("jetty.http.port", "8080")
        + "/launchApplet.jsp" + query);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setRequestProperty("User-Agent", userAgent);
    // Checking the status first makes a non-200 reply fail as an assertion instead of as an
    // IOException from getInputStream.
    assertEquals(200, connection.getResponseCode());
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream in = connection.getInputStream()) {
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) != -1; )
        body.write(buffer, 0, n);
    }
    // ISO-8859-1 maps each byte to one char, so any body decodes without replacement characters.
    return body.toString("ISO-8859-1");
  }

  private static void assertContains(String page, String expected) {
    assertTrue("missing: " + expected + "\n" + page, page.contains(expected));
  }

  /** An option stands in both lists: its PARAM tag and its EMBED attribute. */
  private static void assertOption(String page, String option, String value) {
    assertContains(page, "<PARAM name=\"" + option + "\" value=\"" + value + "\">");
    // The leading newline anchors the attribute at a line start, so a longer name ending in the
    // option name does not match.
    assertContains(page, "\n" + option + "=\"" + value + "\"");
  }

  @Test
  public void windowsAgentGetsEscapedOptionsAndTheBundledInstaller() throws IOException {
    String page = get("?account=%22%3C%3E%26%27&password=p%26w&autologin=true&logging=true",
        "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
    assertContains(page, "<TITLE>Management Console</TITLE>");
    // The query decodes to the five characters quote, less-than, greater-than, ampersand and
    // apostrophe, and each must come back entity-escaped.
    assertOption(page, "account", "&quot;&lt;&gt;&amp;&#39;");
    assertOption(page, "password", "p&amp;w");
    assertOption(page, "autologin", "true");
    assertOption(page, "logging", "true");
    // A Windows MSIE agent gets the bundled win32 installer in codebase, pluginspage and the link.
    assertContains(page, "codebase=\"../plugins/plugin-win32.exe#Version=1,4\"");
    assertContains(page, "pluginspage=\"../plugins/plugin-win32.exe\"");
    assertContains(page, "<A HREF=../plugins/plugin-win32.exe>");
  }

  @Test
  public void otherAgentGetsDefaultsAndTheDownloadPage() throws IOException {
    // With an empty query, the four boolean options default to false and account and password to
    // empty values.
    String page = get("", "Mozilla/5.0 (X11; Linux x86_64)");
    for (String option : new String[] {"logging", "tracing", "metal", "autologin"})
      assertOption(page, option, "false");
    assertOption(page, "account", "");
    assertOption(page, "password", "");
    assertContains(page, "pluginspage=\"" + DOWNLOAD_PAGE + "\"");
    assertContains(page, "<A HREF=" + DOWNLOAD_PAGE + ">");
  }
}
