/*
 * Drives the program's login and query windows end to end against a temporary H2 TCP server that
 * is started once for all tests. Before each test the PEOPLE table is refilled, and after each
 * test every window is disposed. Each test starts the program through LoginTest.main and fills
 * private text fields by reflection. It then presses the frame's button on the Swing thread while
 * polling for option dialogs, reading and dismissing them. Messages, table contents and database
 * rows are then checked. The static server and connection are shared, so changes to DUAL or PEOPLE
 * carry into later tests unless they are undone.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the jobs through the program's own frames, started as LoginTest starts them, against an H2
 * server on a free local port behind the Oracle stand-in of stubs/.
 */
class ClientTest {

	private static Server server;
	private static Connection db;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets H2 choose a free port, which server.getPort() reports later. -ifNotExists
		// lets the first remote connection create the database svc in the temporary directory.
		server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists", "-baseDir",
				Files.createTempDirectory("standin").toString()).start();
		db = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/./svc", "scott", "tiger");
	}

	@AfterAll
	static void stopServer() throws Exception {
		db.close();
		server.stop();
	}

	@BeforeEach
	void fillTable() throws Exception {
		// H2 runs these semicolon-separated statements in one execute. Dropping the table first
		// gives every test exactly rows (1, Ann) and (2, Bob), whatever earlier tests changed.
		db.createStatement().execute("DROP TABLE IF EXISTS PEOPLE; CREATE TABLE PEOPLE(ID INT, NAME VARCHAR(20));"
				+ "INSERT INTO PEOPLE VALUES (1, 'Ann'), (2, 'Bob')");
	}

	@AfterEach
	void closeWindows() throws Exception {
		// Disposing leftover frames on the Swing thread keeps showing() in the next test from
		// finding a frame from this one.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	@Test
	void loginOpensTheQueryWindowOnlyWithARowFromDual() throws Exception {
		LoginFrame frame = start("wrong");
		assertTrue(click(frame).startsWith("Connection failed: "));
		assertTrue(frame.isShowing());
		assertNull(showing(ConfidentialFrame.class));

		type(frame, "passText", "tiger");
		assertEquals("Welcome scott. You are successfully authenticated\n", click(frame));
		// isDisplayable is false only once the frame has been disposed, not merely hidden.
		assertFalse(frame.isDisplayable());
		assertNotNull(showing(ConfidentialFrame.class));

		// DUAL exists by now because the successful login ran the driver's INIT. The finally block
		// puts its row back, because INIT only creates DUAL when it is missing, so later logins
		// would otherwise fail too.
		db.createStatement().execute("DELETE FROM DUAL");
		try {
			frame = start("tiger");
			assertEquals("Invalid username or password", click(frame));
			assertTrue(frame.isShowing());
		} finally {
			db.createStatement().execute("INSERT INTO DUAL VALUES ('X')");
		}
	}

	@Test
	void selectFillsTheTableWithEveryRow() throws Exception {
		ConfidentialFrame frame = queryWindow();
		// A SELECT shows no dialog, so click returns null.
		assertNull(run(frame, "select * from people order by id"));
		JTable table = (JTable) field(frame, "table");
		assertEquals("ID", table.getColumnName(0));
		assertEquals("NAME", table.getColumnName(1));
		assertEquals(2, table.getRowCount());
		// The cell holds the text "1", not an Integer.
		assertEquals("1", table.getValueAt(0, 0));
		assertEquals("Bob", table.getValueAt(1, 1));
	}

	@Test
	void insertUpdateAndDeleteSayHowManyRowsChanged() throws Exception {
		ConfidentialFrame frame = queryWindow();
		assertEquals("Insertion successful, 1 row(s) inserted", run(frame, "INSERT INTO people VALUES (3, 'Cy');"));
		// After the insert, ids 2 and 3 match id > 1, so 2 rows change. The delete then removes
		// only id 1, leaving two rows both named Zed.
		assertEquals("Update successful, 2 row(s) updated", run(frame, "update people set name = 'Zed' where id > 1"));
		assertEquals("Deletion successful, 1 row(s) deleted", run(frame, "Delete from people where id = 1"));
		ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*), MIN(NAME), MAX(NAME) FROM PEOPLE");
		rs.next();
		assertEquals("2 Zed Zed", rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3));
	}

	@Test
	void emptyFailingAndOtherStatementsLeaveTheTableEmpty() throws Exception {
		ConfidentialFrame frame = queryWindow();
		JTable table = (JTable) field(frame, "table");
		for (String query : new String[] {"  ", "SELECT * FROM nowhere", "CREATE TABLE other(a INT)"}) {
			// Filling the table first means the zero counts below prove that each statement
			// cleared it. A blank query and an unknown table must give "Query failed: ", while the
			// CREATE gives no message and, as checked after the loop, creates no table.
			run(frame, "SELECT * FROM people");
			String message = run(frame, query);
			if (query.startsWith("C"))
				assertNull(message);
			else
				assertTrue(message.startsWith("Query failed: "), query);
			assertEquals(0, table.getColumnCount());
			assertEquals(0, table.getRowCount());
		}
		ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'OTHER'");
		rs.next();
		assertEquals(0, rs.getInt(1));
	}

	@Test
	void closingTheQueryWindowClosesItsConnection() throws Exception {
		ConfidentialFrame frame = queryWindow();
		// The frame exits the JVM on close, so its listeners are called directly.
		for (WindowListener listener : frame.getWindowListeners())
			listener.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		// The private field is read directly, so the check holds even though the frame is never
		// really closed.
		assertTrue(((Connection) field(frame, "connection")).isClosed());
	}

	/** Starts the program as LoginTest does and types the server's place and the user into the login window. */
	private static LoginFrame start(String password) throws Exception {
		LoginTest.main(new String[0]);
		LoginFrame frame = showing(LoginFrame.class);
		type(frame, "serverIPText", "localhost");
		type(frame, "portText", String.valueOf(server.getPort()));
		type(frame, "serviceNameText", "svc");
		type(frame, "userText", "scott");
		type(frame, "passText", password);
		return frame;
	}

	private static ConfidentialFrame queryWindow() throws Exception {
		click(start("tiger"));
		return showing(ConfidentialFrame.class);
	}

	private static String run(ConfidentialFrame frame, String query) throws Exception {
		type(frame, "queryText", query);
		return click(frame);
	}

	/** Presses the frame's button and returns the text of the last message it showed, closing each, or null. */
	private static String click(JFrame frame) throws Exception {
		// Only direct children of the content pane are searched, and the first JButton found is
		// pressed.
		for (Component c : frame.getContentPane().getComponents())
			if (c instanceof JButton) {
				AtomicBoolean done = new AtomicBoolean();
				// invokeLater is used instead of invokeAndWait because doClick may block in a
				// modal dialog; this thread must stay free to find and dispose that dialog. done
				// becomes true only after the button's action returns.
				SwingUtilities.invokeLater(() -> {
					((JButton) c).doClick();
					done.set(true);
				});
				String message = null;
				while (!done.get()) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing()) {
							// This relies on the JOptionPane being the dialog's first content
							// component and its message being a String. If several dialogs appear,
							// only the last message is kept.
							message = (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
							SwingUtilities.invokeAndWait(w::dispose);
						}
					Thread.sleep(20);
				}
				return message;
			}
		return null;
	}

	private static <T extends Frame> T showing(Class<T> type) {
		// This returns the first showing frame of the type, or null if none is showing.
		for (Frame f : Frame.getFrames())
			if (type.isInstance(f) && f.isShowing())
				return type.cast(f);
		return null;
	}

	private static void type(JFrame frame, String name, String text) throws Exception {
		((JTextField) field(frame, name)).setText(text);
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, not its superclasses, and
		// setAccessible opens private fields.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
