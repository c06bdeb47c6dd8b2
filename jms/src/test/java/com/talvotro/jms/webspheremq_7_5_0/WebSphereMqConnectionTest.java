/*
 * Checks two things about WebSphereMqConnectionService. The first is that
 * getNotIncludedLibraryNames gives 10 entries, except on Windows with x86 or amd64, where it gives
 * 12 and the eleventh is mqjbnd.dll for win32 or win64. The second is that opening a connection to
 * a local port with no listener throws JmsBrowserException.
 */
package com.talvotro.jms.webspheremq_7_5_0;

import static org.junit.Assert.*;

import com.talvotro.jms.JmsBrowserException;
import com.talvotro.jms.LibraryDependency;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class WebSphereMqConnectionTest
{
    @Test
    public void nativeLibrariesOnlyOnWindowsForItsArch() {
        WebSphereMqConnectionService service = new WebSphereMqConnectionService();
        assertEquals(10, service.getNotIncludedLibraryNames("Linux", "amd64").size());
        assertEquals(10, service.getNotIncludedLibraryNames("Windows 7", "ia64").size());
        for ( String[] arch : new String[][] { { "x86", "win32" }, { "amd64", "win64" } } ) {
            List<LibraryDependency> libraries = service.getNotIncludedLibraryNames("Windows 7", arch[0]);
            assertEquals(12, libraries.size());
            assertEquals("mqjbnd.dll", libraries.get(10).name);
            assertEquals(arch[1], libraries.get(10).platform);
        }
    }

    @Test(expected = JmsBrowserException.class)
    public void openingWhereNoQueueManagerListensFails() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port that was free a moment ago,
        // so nothing should listen there when open is called.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new WebSphereMqConnectionService().createConnection(Map.of("Host", "localhost", "Port", String.valueOf(port))).open();
    }
}
