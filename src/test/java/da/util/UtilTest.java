/*
 * Checks Util's domain helpers: a subdomain in either direction and an empty first argument count
 * as the same domain, but a bare suffix does not; getDomainName drops the scheme, www, path and
 * query, and returns an empty string for a malformed address.
 */
package da.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilTest {

    @Test
    public void checkDomainsAreSame() {
        assertTrue(Util.checkDomainsAreSame("example.com", "example.com"));
        assertTrue(Util.checkDomainsAreSame("m.example.com", "example.com"));
        assertTrue(Util.checkDomainsAreSame("example.com", "m.example.com"));
        assertTrue(Util.checkDomainsAreSame("", "example.com"));
        // badexample.com ends in example.com but not at a dot, so it is a different domain.
        assertFalse(Util.checkDomainsAreSame("badexample.com", "example.com"));
    }

    @Test
    public void getDomainName() {
        assertEquals("example.com", Util.getDomainName("https://www.example.com/play?x=1"));
        assertEquals("example.com", Util.getDomainName("example.com"));
        assertEquals("", Util.getDomainName("http//example.com"));
    }
}
