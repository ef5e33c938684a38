package net.sf.fenririx.datepicker;

import net.sf.fenririx.datepicker.util.WidgetHelper;

import org.apache.commons.lang.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * <p>
 * This simple container class behaves like a stack. Only the topmost control is visualized.
 * </p>
 *
 */
public class StackComposite extends Composite
{
	private Control topControl;

	/**
	 * @param parent The parent composite.
	 * @param style The SWT style to use.
	 */
	public StackComposite(Composite parent, int style)
	{
		super(parent, style);

		// Any resize re-runs the layout so the top control keeps filling the client area.
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event)
			{
				layout();
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// With both hints given, the requested size is returned unchanged and children are not
		// measured.
		if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
			return new Point(wHint, hHint);

		int width = 0;
		int height = 0;

		// Compute max width and height of all children
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++)
		{
			Point size = children[i].computeSize(wHint, hHint, changed);
			width = Math.max(width, size.x);
			height = Math.max(height, size.y);
		}

		// The size is the largest child in each direction plus trim, so switching the top control
		// never needs a resize.
		Rectangle trim = computeTrim(0, 0, width, height);

		if (wHint != SWT.DEFAULT)
			trim.width = wHint;
		if (hHint != SWT.DEFAULT)
			trim.height = hHint;

		return new Point(trim.width, trim.height);
	}

	/**
	 * @return The topmost control (which is visible)
	 */
	public Control getTopControl()
	{
		return topControl;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#layout(boolean)
	 */
	public void layout(boolean changed)
	{
		// A null or non-visualized top control is skipped, leaving all children hidden.
		if (WidgetHelper.isVisualized(topControl))
		{
			topControl.setBounds(getClientArea());
			topControl.setVisible(true);
		}

		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++)
		{
			Control control = children[i];
			if (control != topControl)
			{
				control.setEnabled(false);
				control.setVisible(false);
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (WidgetHelper.isVisualized(topControl))
			topControl.setEnabled(enabled);
	}

	/**
	 * Sets the current top-level control making it visualized and assessable. All other controls
	 * are hidden and disabled.
	 * 
	 * @param control The control to place at the top of the stack.
	 */
	public void setTopControl(Control control)
	{
		// Setting the same control again, or null twice, does nothing.
		if (ObjectUtils.equals(control, topControl))
			return;

		Control oldTopControl = topControl;
		topControl = control;

		// Only pass the focus on if this control or the old top control had it.
		boolean focusControl = isFocusControl();
		if (WidgetHelper.isVisualized(oldTopControl))
			focusControl = oldTopControl.isFocusControl();

		// Prepare the top control for activation
		if (WidgetHelper.isVisualized(topControl))
		{
			// Redraw stays off on both the new top and the stack until layout has placed it,
			// avoiding a flash at old bounds.
			topControl.setRedraw(false);
			topControl.setEnabled(isEnabled());
		}

		setRedraw(false);
		layout();
		setRedraw(true);

		if (WidgetHelper.isVisualized(topControl))
		{
			topControl.setRedraw(true);
			// Only now, after layout has made it visible, can the new top take the focus.
			if (focusControl)
				topControl.setFocus();
		}

		// The old top is disabled explicitly; layout already hides it.
		if (WidgetHelper.isVisualized(oldTopControl))
			oldTopControl.setEnabled(false);
	}
}
