/** This is the main class from which the application execution starts **/

public class LoginTest {

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The login frame is the only window at startup, and closing it exits.
		LoginFrame frame = new LoginFrame();
		frame.setVisible(true);
	}
}
