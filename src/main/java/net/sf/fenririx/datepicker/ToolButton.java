package net.sf.fenririx.datepicker;

import net.sf.fenririx.datepicker.util.WidgetHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TypedListener;

/**
 * <p>
 * This is a implementation which uses a toolbar with only one item. This item works like a button.
 * It is used for button events and toggle events (if using style selector for SWT.CHECK).
 * </p>
 * 
 */
public final class ToolButton extends Composite
{
	private ToolBar toolBar;
	private ToolItem toolItem;

	/**
	 * @param parent The parent widget.
	 * @param style The SWT style to use for the button. Valid styles are <code>SWT.FLAT</code>
	 *            (the button looks flat), <code>SWT.RIGHT</code> (text to the right of the
	 *            image), <code>SWT.PUSH</code> (it works like a push button),
	 *            <code>SWT.CHECK</code> (it acts like a toggle button), <code>SWT.RADIO</code>.
	 */
	public ToolButton(Composite parent, int style)
	{
		super(parent, SWT.NONE);

		// Forward resize call to child control
		WidgetHelper.hook(this, SWT.Resize, new Listener() {
			public void handleEvent(Event event)
			{
				layout();
			}
		});

		// Only the FLAT and RIGHT bits go to the toolbar, and only PUSH, RADIO and CHECK to the
		// item; other bits are dropped.
		toolBar = new ToolBar(this, style & (SWT.FLAT | SWT.RIGHT));
		// Use the toolbar's background for the whole control.
		setBackground(toolBar.getBackground());

		toolItem = new ToolItem(toolBar, style & (SWT.PUSH | SWT.RADIO | SWT.CHECK));

		// Forward other events from the child control
		Listener listener = new Listener() {
			public void handleEvent(Event event)
			{
				notifyListeners(event.type, event);
			}
		};
		// Input and focus events from the toolbar are re-sent as if they came from this composite.
		WidgetHelper.hook(toolBar, new int[] {
			SWT.KeyDown,
			SWT.KeyUp,
			SWT.MouseDown,
			SWT.MouseUp,
			SWT.MouseMove,
			SWT.MouseEnter,
			SWT.MouseExit,
			SWT.MouseDoubleClick,
			SWT.DefaultSelection,
			SWT.FocusIn,
			SWT.FocusOut,
			SWT.Modify,
			SWT.Verify,
			SWT.Traverse,
			SWT.MouseHover }, listener);
		// Item selections are re-sent from this composite, so listeners added through
		// addSelectionListener fire on a click.
		WidgetHelper.hook(toolItem, SWT.Selection, listener);
	}

	public void addSelectionListener(SelectionListener listener)
	{
		checkWidget();

		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);

		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return toolBar.computeSize(wHint, hHint, changed);
	}

	public Image getDisabledImage()
	{
		checkWidget();
		return toolItem.getDisabledImage();
	}

	public Image getHotImage()
	{
		checkWidget();
		return toolItem.getHotImage();
	}

	public Image getImage()
	{
		checkWidget();
		return toolItem.getImage();
	}

	public boolean getSelection()
	{
		checkWidget();
		return toolItem.getSelection();
	}

	public String getText()
	{
		checkWidget();
		return toolItem.getText();
	}

	public void layout(boolean changed)
	{
		Rectangle rect = getClientArea();
		toolBar.setBounds(rect);
		// The item is stretched to the full width so the whole area reacts to clicks.
		toolItem.setWidth(rect.width);
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		checkWidget();

		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);

		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	/**
	 * Colours and font go to the toolbar too, since it covers the entire client area.
	 */
	public void setBackground(Color color)
	{
		super.setBackground(color);
		toolBar.setBackground(color);
	}

	public void setDisabledImage(Image image)
	{
		checkWidget();
		toolItem.setDisabledImage(image);
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		toolBar.setFont(font);
	}

	public void setForeground(Color color)
	{
		super.setForeground(color);
		toolBar.setForeground(color);
	}

	public void setHotImage(Image image)
	{
		checkWidget();
		toolItem.setHotImage(image);
	}

	public void setImage(Image image)
	{
		checkWidget();
		toolItem.setImage(image);
	}

	public void setSelection(boolean selected)
	{
		checkWidget();
		toolItem.setSelection(selected);
	}

	public void setText(String text)
	{
		checkWidget();
		toolItem.setText(text);
	}

	public void setToolTipText(String text)
	{
		checkWidget();
		// The tooltip is set on both toolbar and item so it appears over either.
		toolBar.setToolTipText(text);
		toolItem.setToolTipText(text);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// The item is disabled as well so it stops drawing and reacting as active.
		toolItem.setEnabled(enabled);
	}
}
