/*
 * Adds a right-click edit menu to text components. Every event is first dispatched normally. Then,
 * for a popup trigger over a text component with no menu already open, a fresh menu is built for
 * that component and shown at the mouse position. createMenu enables each item from the
 * component's editable, enabled and selection state at that moment.
 */
package client.component.menu;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Event queue that adds a right-click menu (cut, copy, paste, select all) to every text component.
 */
public class TextComponentMouseEventQueue extends EventQueue {
    @Override
    protected void dispatchEvent(AWTEvent event) {
        // Dispatching first lets the component handle the click and open its own popup, which the
        // selected-path check below then notices.
        super.dispatchEvent(event);
        if (!(event instanceof MouseEvent)) return;
        MouseEvent me = (MouseEvent) event;
        if (!me.isPopupTrigger() || me.getComponent() == null) return;
        // the event still has the window as its source, so find the component under the mouse
        Component component = SwingUtilities.getDeepestComponentAt(me.getComponent(), me.getX(), me.getY());
        if (!(component instanceof JTextComponent)) return;
        // a popup of the component itself is already open
        if (MenuSelectionManager.defaultManager().getSelectedPath().length > 0) return;
        // The mouse point is translated from the event source's coordinates to the text
        // component's, which show() expects.
        Point point = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), component);
        createMenu((JTextComponent) component).show(component, point.x, point.y);
    }

    @NotNull
    private static JPopupMenu createMenu(@NotNull JTextComponent tc) {
        // Cut and paste need a component that is both editable and enabled; copy needs only a
        // non-empty selection.
        boolean editable = tc.isEditable() && tc.isEnabled();
        boolean selected = tc.getSelectionStart() != tc.getSelectionEnd();
        JPopupMenu menu = new JPopupMenu();
        addItem(menu, "Вырезать", editable && selected, tc::cut);
        addItem(menu, "Копировать", selected, tc::copy);
        addItem(menu, "Вставить", editable, tc::paste);
        menu.addSeparator();
        // Select all is offered whenever the component is enabled, even if it is read-only.
        addItem(menu, "Выделить всё", tc.isEnabled(), () -> {
            tc.requestFocusInWindow();
            tc.selectAll();
        });
        return menu;
    }

    private static void addItem(@NotNull JPopupMenu menu, @NotNull String text, boolean enabled, @NotNull Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.setEnabled(enabled);
        item.addActionListener(e -> action.run());
        menu.add(item);
    }
}
