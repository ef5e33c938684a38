/*
 * Builds a demo window on a three-column grid. It holds labels, a panel with a DatePicker and
 * three DateEdits for fixed locales, a WeekSelector, a DateSelector and a TimeZonePicker. The
 * default locale is switched to US while the DatePicker and DateEdits are created, and restored
 * before the WeekSelector. Each selection listener reads its widget's current selection and shows
 * it in a message box. The event loop of DisplayHelper then takes over until the window closes.
 */
package net.sf.fenririx.datepicker;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Locale;

import net.sf.fenririx.datepicker.util.DatePeriod;
import net.sf.fenririx.datepicker.util.DisplayHelper;
import net.sf.fenririx.datepicker.util.LayoutHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * This class demonstrates how to use the various date controls (DatePicker, DateEdit, etc).
 * 
 */
public class Example
{
    public static void main(String[] args)
    {
        // -------- Create window
        final Shell shell = new Shell(DisplayHelper.getDisplay());
        shell.setText("Calendar controls example");
        // This size is replaced by the pack call before the shell opens, which sizes the shell to
        // its children's preferred size.
        shell.setSize(400, 500);
        // With three columns, children fill rows in creation order: the three labels form row one;
        // the edits panel, week selector and date selector form row two; the timezone label and
        // the two-column picker form row three.
        shell.setLayout(LayoutHelper.createGridLayout(3, false, 20, 20, 5, 5));
        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e)
            {
                // Dispose the display so resources are freed properly
                Display.getDefault().dispose();
            }
        });
        
        // Kept so the JVM-wide default can be put back once the US-locale widgets exist; the
        // switch affects every locale-dependent call made in between.
        Locale defaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        
        // -------- Labels (left column) 
        final Label datePickerLabel = new Label(shell, SWT.NONE);
        // Read after the switch, so this label shows en_US rather than the machine's own locale.
        datePickerLabel.setText("DatePicker: " + Locale.getDefault().toString());
        
        final Label weekSelectorLabel = new Label(shell, SWT.NONE);
        weekSelectorLabel.setText("WeekSelector: ");
        
        final Label dateSelectorLabel = new Label(shell, SWT.NONE);
        dateSelectorLabel.setText("DateSelector: ");
        
        // -------- DateEdits
        // Composite holding the DatePicker and the DateEdits in a single column
        Composite editsPanel = new Composite(shell, SWT.NONE);
        editsPanel.setLayout(LayoutHelper.createGridLayout(1, false, 5, 5, 5, 5));
        
        // -------- DatePicker
        final DatePicker datePicker = new DatePicker(editsPanel, SWT.BORDER);
        datePicker.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                MessageBox box = new MessageBox(DisplayHelper.getActiveShell());
                String msg = "DatePicker: no selection";
                // A null selection leaves the fallback message in place.
                Calendar p = datePicker.getSelection();
                if (p != null)
                    msg = MessageFormat.format("DatePicker: {0}", p.getTime());
                box.setMessage(msg);
                box.open();
            }
        });
        
        final Label usEditLabel = new Label(editsPanel, SWT.NONE);
        usEditLabel.setText("DateEdit: " + Locale.US);
        // Each DateEdit gets its locale explicitly, so it does not depend on the temporary
        // default; the label prints it via toString, for example en_GB for the UK one.
        new DateEdit(editsPanel, SWT.BORDER, Locale.US);
        
        final Label ukEditLabel = new Label(editsPanel, SWT.NONE);
        ukEditLabel.setText("DateEdit: " + Locale.UK);
        new DateEdit(editsPanel, SWT.BORDER, Locale.UK);
        
        final Label germanyEditLabel = new Label(editsPanel, SWT.NONE);
        germanyEditLabel.setText("DateEdit: " + Locale.GERMANY);
        new DateEdit(editsPanel, SWT.BORDER, Locale.GERMANY);
        
        // -------- Week selector
        Locale.setDefault(defaultLocale);
        // Created after the restore, so the week selector and the date selector below see the
        // machine's original default locale.
        final WeekSelector weekSelector = new WeekSelector(shell, SWT.NONE);
        weekSelector.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                MessageBox box = new MessageBox(DisplayHelper.getActiveShell());
                String msg = "WeekSelector: no selection";
                DatePeriod p = weekSelector.getSelection();
                if (p != null)
                    msg = MessageFormat.format("WeekSelector: from {0} to {1}", new Object[] { p.getStartDate().getTime(), p.getEndDate().getTime() });
                box.setMessage(msg);
                box.open();
            }
        });
        
        // -------- Date selector
        final DateSelector dateSelector = new DateSelector(shell, SWT.NONE);
        dateSelector.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                MessageBox box = new MessageBox(DisplayHelper.getActiveShell());
                String msg = "DateSelector: no selection";
                Calendar p = dateSelector.getSelection();
                if (p != null)
                    msg = MessageFormat.format("DateSelector: {0}", p.getTime());
                box.setMessage(msg);
                box.open();
            }
        });

        // -------- Timezone selector
        // Timezone selector label, first part
        final Label zonePickerLabel = new Label(shell, SWT.NONE);
        zonePickerLabel.setText("Timezone picker: ");
        
        // Timezone selector combo
        final TimeZonePicker zonePicker = new TimeZonePicker(shell, SWT.BORDER);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning two columns lets the combo take the rest of the third row beside its label, so
        // no cell is left empty.
        gridData.horizontalSpan = 2;
        zonePicker.setLayoutData(gridData);
        zonePicker.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                // The combo's drop-down holds the activation while it fires, so there is no
                // active shell to parent the box: the window is its parent.
                MessageBox box = new MessageBox(shell);
                // This text is the JDK's display name of the selected zone, not the "(GMT+hh:mm)
                // id" string shown in the combo.
                String msg = "Timezone picker: " + zonePicker.getSelection().getDisplayName();
                box.setMessage(msg);
                box.open();
            }
        });

        // -------- Show window
        shell.pack();
        shell.open();

        // Finally dispatch control to the event system.
        DisplayHelper.readAndDispatch();
    }
}
