/*
 * Checks that SpatialDriverManager gives an H2 in-memory URL a SpatialConnection4Generic, and that
 * a plain create, a prepared insert and a query pass through it. The query then returns the
 * inserted value.
 */
package zaldetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import zaldetia.generic.SpatialConnection4Generic;

/** Any other database gets a generic spatial connection on which plain statements work. */
class GenericTest {

	@Test
	void h2GivesGenericConnection() throws Exception {
		// The in-memory database exists only while this connection is open, and try-with-resources
		// closes it at the end.
		try (SpatialConnection conn = SpatialDriverManager.getConnection("jdbc:h2:mem:generic", "sa", "")) {
			assertInstanceOf(SpatialConnection4Generic.class, conn);
			conn.createSpatialStatement().execute("CREATE TABLE T (ID INT, NAME VARCHAR(10))");
			PreparedSpatialStatement ps = conn.prepareSpatialStatement("INSERT INTO T VALUES (?, ?)");
			ps.setInt(1, 1);
			ps.setString(2, "one");
			// executeUpdate reports the one inserted row.
			assertEquals(1, ps.executeUpdate());
			SpatialResultSet rs = conn.createSpatialStatement().executeSpatialQuery("SELECT NAME FROM T");
			assertTrue(rs.next());
			assertEquals("one", rs.getString(1));
		}
	}
}
