/*
 * Builds a login window that collects host, service name, port, user and password for an Oracle
 * database. Clicking Connect builds a thin-driver URL from those fields, opens a connection and
 * runs a one-row probe query against DUAL. If the probe returns a value, the still-open connection
 * is handed to ConfidentialFrame and this window is disposed. Otherwise, or on any exception, a
 * dialog reports the failure and the form stays open for another try.
 */
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import oracle.jdbc.OracleDriver;

/**
 * This is login frame for the database access
 */

public class LoginFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel contentPane;
	private JTextField serviceNameText;
	private JTextField portText;
	private JTextField userText;
	private JPasswordField passText;
	private JTextField serverIPText;

	/**
	 * Create the frame.
	 */
	public LoginFrame() {
		initComponents();
	}

	/** This method initializes the components of frame **/
	private void initComponents() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 594, 473);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, every component below is placed only by its setBounds coordinates,
		// so moving or resizing one means editing those numbers by hand.
		contentPane.setLayout(null);
		
		JLabel serverIPLabel = new JLabel("Server IP (Host Name):");
		serverIPLabel.setFont(new Font("Helvetica Neue", Font.BOLD, 14));
		serverIPLabel.setBounds(63, 82, 189, 16);
		contentPane.add(serverIPLabel);
		
		JLabel serviceNameLabel = new JLabel("Service Name:");
		serviceNameLabel.setFont(new Font("Helvetica Neue", Font.BOLD, 14));
		serviceNameLabel.setBounds(63, 138, 131, 16);
		contentPane.add(serviceNameLabel);
		
		JLabel portNumberLabel = new JLabel("Port Number:");
		portNumberLabel.setFont(new Font("Helvetica Neue", Font.BOLD, 14));
		portNumberLabel.setBounds(63, 195, 136, 16);
		contentPane.add(portNumberLabel);
		
		JLabel userLabel = new JLabel("User Name:");
		userLabel.setFont(new Font("Helvetica Neue", Font.BOLD, 14));
		userLabel.setBounds(63, 250, 131, 16);
		contentPane.add(userLabel);
		
		JLabel passLabel = new JLabel("Password:");
		passLabel.setFont(new Font("Helvetica", Font.BOLD, 14));
		passLabel.setBounds(63, 305, 131, 16);
		contentPane.add(passLabel);
		
		JButton connectButton = new JButton("Connect");
		connectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Forwards the click to the private connectButton method, which does all the
				// connection work.
				connectButton(e);
			}
		});
		connectButton.setBounds(280, 385, 117, 29);
		contentPane.add(connectButton);
		
		serviceNameText = new JTextField();
		serviceNameText.setBounds(193, 132, 306, 29);
		contentPane.add(serviceNameText);
		serviceNameText.setColumns(10);
		
		portText = new JTextField();
		portText.setColumns(10);
		portText.setBounds(193, 189, 306, 29);
		contentPane.add(portText);
		
		userText = new JTextField();
		userText.setColumns(10);
		userText.setBounds(193, 244, 306, 29);
		contentPane.add(userText);
		
		passText = new JPasswordField();
		passText.setColumns(10);
		passText.setBounds(193, 298, 306, 29);
		contentPane.add(passText);
		
		serverIPText = new JTextField();
		serverIPText.setColumns(10);
		serverIPText.setBounds(254, 76, 247, 29);
		contentPane.add(serverIPText);
	}
	
	/** This is connect button logic which will register the JDBC driver and get the connection of the database **/
	private void connectButton(ActionEvent e) {
		// Any exception, including a refused connection, ends the attempt with its message and
		// leaves this frame open.
		try {
			DriverManager.registerDriver(new OracleDriver());
			String serverIP = serverIPText.getText();
			String serviceName = serviceNameText.getText();
			String portNum = portText.getText();
			String user = userText.getText();
			String pass = passText.getText();
			// Host "h", port "1521" and service "s" give "jdbc:oracle:thin:@h:1521/s". The fields
			// are joined as typed, with no trimming or checks.
			String url = "jdbc:oracle:thin:@" + serverIP + ":" + portNum + "/" + serviceName;
			Connection conn = DriverManager.getConnection(url, user, pass);
			Statement stmt = conn.createStatement();
			String data = "";
			// Here i counts rows but also picks the column. DUAL yields one row, so only column 1
			// of that row is read, and data ends up holding that single value.
			ResultSet rs = stmt.executeQuery("SELECT * FROM DUAL");
			for(int i=0; rs.next(); i++)
				data += rs.getString(i+1);
			rs.close();
			stmt.close();
			// A rejected user or password normally throws from getConnection and is reported by
			// the catch below. This branch covers only a probe that returned no text.
			if(data.isEmpty()) {
				JOptionPane.showMessageDialog(null, "Invalid username or password");
			}
			else {
				JOptionPane.showMessageDialog(null, "Welcome " + user + ". You are successfully authenticated\n");
				// The connection stays open and passes to the new frame, which makes its own
				// Statement and closes the connection when its window closes. The probe statement
				// was already closed above.
				ConfidentialFrame cframe = new ConfidentialFrame(conn);
				cframe.setVisible(true);
				// dispose does not fire windowClosing, so EXIT_ON_CLOSE does not end the program
				// here and the new frame keeps running.
				dispose();
			}
		}catch(Exception ex) {
			JOptionPane.showMessageDialog(null, "Connection failed: " + ex.getMessage());
		}
		
	}
}
