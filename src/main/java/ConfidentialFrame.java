import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * This is the main GUI with bulk of the business logic
 * Here each of the queries are processed
 */
public class ConfidentialFrame extends JFrame {

	private JPanel contentPane;
	private JTable table;
	private JTextField queryText;
	private Connection connection;
	private Statement stmt;
	/**
	 * Create the frame.
	 */
	public ConfidentialFrame(Connection conn) throws SQLException {
		connection = conn;
		// One Statement serves every query, and running it again closes the result set from the
		// previous run.
		stmt = connection.createStatement();
		getContentPane().setBackground(new Color(214, 217, 223));
		initComponents();
	}

	/**This initializes the form components**/
	private void initComponents() {
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 969, 500);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With no layout manager, every setBounds call below sets an absolute pixel position and
		// size.
		contentPane.setLayout(null);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(17, 153, 933, 274);
		contentPane.add(scrollPane);
		
		table = new JTable();
		scrollPane.setViewportView(table);
		
		JLabel queryLabel = new JLabel();
		queryLabel.setText("Query Text:");
		queryLabel.setFont(new Font("Helvetica Neue", Font.BOLD, 13));
		queryLabel.setBounds(34, 65, 94, 17);
		contentPane.add(queryLabel);
		
		queryText = new JTextField();
		queryText.setColumns(10);
		queryText.setBounds(140, 60, 774, 26);
		contentPane.add(queryText);
		
		JButton executeButton = new JButton("Execute");
		executeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				executeQuery(e);
			}
		});
		executeButton.setFont(new Font("Helvetica Neue", Font.PLAIN, 13));
		executeButton.setBounds(453, 98, 91, 29);
		contentPane.add(executeButton);
		
		// The statement and connection are released only when this window closes, and close errors
		// are just printed.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					connection.close();
					stmt.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**This method is used to execute query of 4 different types SELECT, INSERT, UPDATE, DELETE**/
	private void executeQuery(ActionEvent e) {
		try {
			// The previous results are cleared first, so the table stays empty when the new query
			// fails.
			table.setModel(new DefaultTableModel());
			// Trailing semicolons are removed, so the text reaches the driver without a terminator
			// and semicolons inside quoted values stay.
			String query = queryText.getText().trim().replaceAll(";+$", "");
			// Only the first letter picks the branch and any other letter does nothing. Empty text
			// throws here, and like any failure its message is shown.
			switch(Character.toLowerCase(query.charAt(0))){
			case 's':
				ResultSet rs = stmt.executeQuery(query);
				ResultSetMetaData rsmd = rs.getMetaData();
				// This cast holds because a DefaultTableModel was set at the start of this method.
				DefaultTableModel model = (DefaultTableModel) table.getModel();
				int numCols = rsmd.getColumnCount();
				String[] colName = new String[numCols];
				// JDBC numbers columns from 1, hence i+1 for both names and values.
				for(int i=0; i<numCols; i++)
					colName[i] = rsmd.getColumnName(i+1);
				model.setColumnIdentifiers(colName);
				while(rs.next()) {
					String[] row = new String[numCols];
					for(int i=0; i<numCols; i++)
						row[i] = rs.getString(i+1);
					model.addRow(row);
				}
				break;
			case 'i':
				int num_rows = stmt.executeUpdate(query);
				JOptionPane.showMessageDialog(null, "Insertion successful, " + num_rows + " row(s) inserted");
				break;
			case 'u':
				num_rows = stmt.executeUpdate(query);
				JOptionPane.showMessageDialog(null, "Update successful, " + num_rows + " row(s) updated");
				break;
			case 'd':
				num_rows = stmt.executeUpdate(query);
				JOptionPane.showMessageDialog(null, "Deletion successful, " + num_rows + " row(s) deleted");
				break;
			}
		}catch(Exception ex) {
			JOptionPane.showMessageDialog(null, "Query failed: " + ex.getMessage());
		}
	}
}
