// Stand-in for the ERP host: not the host's code. It does the host's part for the
// com.misafen.client plug-in: loads the licence classes by name as LicenseInterface and prints
// what they return (or the error they raise), and puts a ComponentComboBox into a JTable column.
// Runs headless: the JTable is built but never shown.
// Run: mvn -q compile && java -cp target/classes org.compiere.example.HostExample
package org.compiere.example;

import java.lang.reflect.Constructor;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.compiere.api.LicenseInterface;

import com.misafen.client.ComponentComboBox;

/** Loads the plug-in the way the host does and prints what it does. */
public final class HostExample
{
    private HostExample()
    {
    }

    public static void main(String[] args)
    {
        for (String name : new String[] {"com.misafen.client.LicenseCEUL", "com.misafen.client.LicenseCMFG"})
        {
            try
            {
                Constructor<?> ctor = Class.forName(name).getDeclaredConstructor();
                ctor.setAccessible(true);   //  package-private class, public constructor
                LicenseInterface licence = (LicenseInterface)ctor.newInstance();
                System.out.println(name + ": unitOne=" + licence.getUnitOne() + " unitTwo=" + licence.getUnitTwo()
                    + " statusOne=\"" + licence.getStatusOne() + "\" statusTwo=\"" + licence.getStatusTwo() + "\"");
            }
            catch (Throwable t)
            {
                System.out.println(name + ": " + t + (t.getCause() == null ? "" : " caused by " + t.getCause()));
            }
        }

        ComponentComboBox combo = new ComponentComboBox(new String[] {"Standard", "Professional"});
        JTable table = new JTable(new Object[][] {{"row 0", combo}, {"row 1", "plain text"}},
            new Object[] {"Name", "Component"});
        TableColumn column = table.getColumnModel().getColumn(1);
        column.setCellRenderer(combo);
        column.setCellEditor(combo);
        for (int row = 0; row < table.getRowCount(); row++)
        {
            Object shown = table.getCellRenderer(row, 1)
                .getTableCellRendererComponent(table, table.getValueAt(row, 1), false, false, row, 1);
            System.out.println("JTable row " + row + ", column 1 renders as: "
                + (shown == null ? "null (cell is not a ComponentComboBox)"
                    : "ComponentComboBox, selected \"" + ((ComponentComboBox)shown).getSelectedItem() + "\""));
        }
    }
}
