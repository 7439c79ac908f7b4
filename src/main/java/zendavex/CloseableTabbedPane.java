/*
 * Adds tabs to a Swing tabbed pane, each with its title and, unless added as not closeable, a
 * small "x" button beside it. The title label and button go into a transparent panel that becomes
 * the tab's component. Pressing the button removes the tab's content component, which removes the
 * whole tab.
 */
package zendavex;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** A tabbed pane whose tabs, but for those added not closeable, have a button that closes them. */
public class CloseableTabbedPane extends JTabbedPane {

    public void addTab(String title, Component component) {
        addTab(title, component, true);
    }

    public void addTab(String title, Component component, boolean closeable) {
        // The tab goes at the end, and it must exist before setTabComponentAt can name its index.
        insertTab(title, null, component, null, getTabCount());
        if (closeable) {
            JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
            tab.setOpaque(false);
            tab.add(new JLabel(title));
            JButton close = new JButton("x");
            close.setToolTipText("Close " + title);
            close.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            close.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The tab is removed by its component, not by an index taken when it was
                    // added, so the button still closes the right tab after earlier tabs have been
                    // removed.
                    remove(component);
                }
            });
            tab.add(close);
            setTabComponentAt(indexOfComponent(component), tab);
        }
    }
}
