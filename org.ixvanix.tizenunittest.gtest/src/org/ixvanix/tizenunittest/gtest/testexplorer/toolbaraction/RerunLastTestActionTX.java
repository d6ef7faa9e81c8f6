/*
 * Reruns gtest tests from a test explorer toolbar, limited to the suites and cases checked in a
 * tree, using a stored launch configuration and launch mode. run either reruns with the stored
 * configuration or, when none is stored, opens a modal dialog that lists matching launch
 * configurations, stores the one picked with its run or debug mode, and then reruns. rerunTestRun
 * writes a --gtest_filter option built by makeArgument into a saved copy of the configuration and
 * launches it. setLaunchConfig is the other way to store the configuration, and it also passes the
 * configuration to the option check actions. The toolbar drop-down menu holds one replace-launch
 * item.
 */
package org.ixvanix.tizenunittest.gtest.testexplorer.toolbaraction;

import java.util.Vector;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.common.connection.ConnectionPlugin;
import org.ixvanix.sdblib.util.DeviceUtil;
import org.ixvanix.tizenunittest.gtest.GlobalValues;
import org.ixvanix.tizenunittest.gtest.UnitTestPlugin;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXView;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestCase;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestSuite;
import org.ixvanix.tizenunittest.gtest.testexplorer.viewmenuaction.GTestOptionCheckAction;

/**
 * Serves as both the toolbar action and its own menu creator; launchConfiguration and launchMode
 * are written by setLaunchConfig and by the dialog's Run button, and read by run and rerunTestRun.
 */
public class RerunLastTestActionTX extends Action implements IMenuCreator{
    /** logger */
    protected static final Logger logger = LoggerFactory.getLogger(RerunLastTestActionTX.class);

    /** action name */
    protected final String ACTIONNAME = UnitTestMessages.TXVIEW_TOOLTIP_RUN_CHECK;

    /** dialog title */
    protected final String TXDIALOG_TITLE = UnitTestMessages.TXVIEW_RUN_CHECK_TITLE;

    /** dialog body text */
    protected final String TXDIALOG_BODYTEXT = UnitTestMessages.TXVIEW_RUN_CHECK_BODY;

    /** dialog radio group text */
    protected final String TXDIALOG_RADIOGROUPTEXT = UnitTestMessages.TXVIEW_RUN_CHECK_RADIO_GROUP;

    /** dialog radio run text */
    protected final String TXDIALOG_RADIONAME_RUN = UnitTestMessages.TXVIEW_RUN_CHECK_RADIO_RUN;

    /** dialog radio debug text */
    protected final String TXDIALOG_RADIONAME_DEBUG = UnitTestMessages.TXVIEW_RUN_CHECK_RADIO_DEBUG;

    /** dialog button run text */
    private final String TXDIALOG_BUTTONNAME_RUN = UnitTestMessages.TXVIEW_RUN_CHECK_BUTTON_RUN;

    /** dialog button cancel text */
    protected final String TXDIALOG_BUTTONNAME_CANCEL = UnitTestMessages.TXVIEW_RUN_CHECK_BUTTON_CANCEL;

    /** dialog x size */
    protected final int DIALOGSIZE_X = 500;

    /** dialog y size */
    protected final int DIALOGSIZE_Y = 300;

    /** tree viewer field */
    private CheckboxTreeViewer treeViewer;

    /** gtest option actions */
    private Vector<GTestOptionCheckAction> gTestOptionCheckActions;

    /** checked test names */
    private Vector<String> checkedTestNames;

    /** shell field */
    protected Shell shell;

    /** launch configuration instance */
    private ILaunchConfiguration launchConfiguration;

    /** launch mode */
    private String launchMode;

    /** child menu instance */
    private Menu childMenu;

    /**
     * The single item that getMenu(Control) puts into the drop-down menu.
     */
    private ReplaceLaunchAction replaceLaunchAction;


    /**
     * default constructor
     */
    public RerunLastTestActionTX() {
    }

    /**
     * constructor
     * @param treeViewer CheckboxTreeViewer instance
     * @param gTestOptionCheckActions vector of GTestOptionCheckActions
     * @param checkedTestNames vector of checked test names
     * @param shell Shell instance
     * @param replaceLaunchAction ReplaceLaunchAction instance shown in the drop down menu
     */
    public RerunLastTestActionTX(CheckboxTreeViewer treeViewer, Vector<GTestOptionCheckAction> gTestOptionCheckActions,
            Vector<String> checkedTestNames, Shell shell, ReplaceLaunchAction replaceLaunchAction) {
        // Null text with the drop-down style gives a toolbar button with an arrow, whose menu
        // comes from the menu creator set below.
        super(null, AS_DROP_DOWN_MENU);
        this.treeViewer = treeViewer;
        this.gTestOptionCheckActions = gTestOptionCheckActions;
        this.checkedTestNames = checkedTestNames;
        this.shell = shell;
        this.replaceLaunchAction = replaceLaunchAction;

        setToolTipText(ACTIONNAME);
        setImageDescriptor(UnitTestPlugin.getImageDescriptor("elcl18/runchecked.png")); //$NON-NLS-1$
        setDisabledImageDescriptor(UnitTestPlugin.getImageDescriptor("dlcl18/runchecked.png")); //$NON-NLS-1$
        // Starts disabled; the dialog's Run handler also disables it when nothing in the tree is
        // checked.
        setEnabled(false);
        setMenuCreator(this);
    }

    @Override
    public void run() {
        // With a stored configuration, nothing happens unless the current device is online;
        // without one, the dialog picks a configuration and then starts the rerun itself.
        if (launchConfiguration != null) {
            if (DeviceUtil.isOnline(ConnectionPlugin.getDefault().getCurrentDevice())) {
                rerunTestRun();
            }
        } else {
            new TXDialog(shell, SWT.NONE).open();
        }
    }

    /**
     * Run test again with last execution information.
     */
    private void rerunTestRun() {
        // Set before the try block, so the global flag stays true even when saving or launching
        // throws.
        GlobalValues.RERUNED = true;

        try {
            // A working copy is needed to change an attribute; doSave returns the saved
            // configuration, which replaces the field so later reruns start from it.
            ILaunchConfigurationWorkingCopy launchConfigurationWC = launchConfiguration
                    .getWorkingCopy();
            // With nothing checked, makeArgument returns the empty string passed here, so the
            // option attribute is cleared rather than keeping an older filter.
            launchConfigurationWC.setAttribute("org.ixvanix.tizenunittest.gtest.launch.TX_OPTIONS_ATTR", makeArgument("")); //$NON-NLS-1$ //$NON-NLS-2$
            launchConfiguration = launchConfigurationWC.doSave();
            DebugUITools.launch(launchConfiguration, launchMode);
        } catch (CoreException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Builds the filter from the checked tree elements, for example suite A checked with its case
     * A.x, plus case B.y whose suite B is unchecked, gives " --gtest_filter=:A.*:B.y". Each entry
     * is prefixed with a colon, so the filter text starts with one. The method also appends "A",
     * "A.x" and "B.y" to the shared checkedTestNames vector and does not clear that vector first.
     */
    private String makeArgument(String oldArg) {
        String newArg = ""; //$NON-NLS-1$
        String filter = ""; //$NON-NLS-1$
        Object[] elements;

        // Entries are added in the order the viewer returns the checked elements.
        elements = treeViewer.getCheckedElements();

        if (elements.length > 0) {
            for (Object obj : elements) {
                if (obj instanceof TXTestCase) {
                    TXTestCase txTestCase = (TXTestCase) obj;
                    // A case under a checked suite is left out of the filter because the suite's
                    // ".*" entry already covers it.
                    if (!treeViewer.getChecked(txTestCase.getParent())) {
                        filter += ":" + txTestCase.getParent().getName() + "." //$NON-NLS-1$ //$NON-NLS-2$
                                + txTestCase.getName();
                    }

                    // The case name is recorded whether or not its suite is checked.
                    checkedTestNames.add(txTestCase.getParent().getName() + "." + txTestCase.getName()); //$NON-NLS-1$

                } else if (obj instanceof TXTestSuite) {
                    TXTestSuite txTestSuite = (TXTestSuite) obj;
                    filter += ":" + txTestSuite.getName() + ".*"; //$NON-NLS-1$
                    checkedTestNames.add(txTestSuite.getName());
                }
            }
            // The leading space separates this option from whatever precedes it in the launch
            // arguments.
            newArg = " --gtest_filter=" + filter; //$NON-NLS-1$
            return newArg;
        } else {
            // Reached only when no tree element is checked.
            return oldArg;
        }
    }

    /**
     * set launch configuration
     * @param launchConfiguration ILaunchConfiguration instance
     * @param mode launch mode
     */
    public void setLaunchConfig(ILaunchConfiguration launchConfiguration, String mode) {
        // Passing null clears the stored configuration, so the next run opens the selection
        // dialog.
        this.launchConfiguration = launchConfiguration;
        this.launchMode = mode;

        if (launchConfiguration != null) {
            // The configuration name follows the action name after a carriage return in the
            // tooltip.
            setToolTipText(ACTIONNAME + ":\r" + launchConfiguration.getName());
        } else {
            setToolTipText(ACTIONNAME);
        }

        // Every option check action receives the same configuration, including null.
        for (GTestOptionCheckAction action : gTestOptionCheckActions) {
            action.init(launchConfiguration);
        }
    }

    /**
     * return launch configuration instance
     * @return current launch configuration, or null if none is set
     */
    public ILaunchConfiguration getLaunchConfig() {
        return launchConfiguration;
    }

    @Override
    public void dispose() {
        // Frees the native menu created by getMenu.
        if (childMenu != null) {
            childMenu.dispose();
            childMenu = null;
        }
    }

    @Override
    public Menu getMenu(Control parent) {
        // The menu is rebuilt on every request, and the previous one is disposed first so menus do
        // not pile up.
        if (childMenu != null) {
            childMenu.dispose();
        }

        childMenu = new Menu(parent);
        // An index of -1 appends the item at the end of the new menu.
        new ActionContributionItem(replaceLaunchAction).fill(childMenu, -1);
        return childMenu;
    }

    @Override
    public Menu getMenu(Menu parent) {
        // No menu is offered when the action is placed inside another menu.
        return null;
    }

    /**
     * launch configuration selection dialog
     */
    protected class TXDialog extends Dialog {
        /**
         * Referenced from the table's selection listener; it stays disabled until a row is
         * selected.
         */
        private Button buttonRun = null;
        private Button radioRun = null;
        private Button radioDebug = null;

        /**
         * constructor
         * @param parent Shell instance
         * @param style style bit
         */
        public TXDialog(Shell parent, int style) {
            super(parent, style);
        }

        /** dialog open method */
        public void open() {
            Vector<ILaunchConfiguration> launchConfigurationList = new Vector<ILaunchConfiguration>();
            ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
            // Application-modal child of the parent shell, with a title and border.
            Shell shell = new Shell(this.getParent(), SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
            shell.setSize(DIALOGSIZE_X, DIALOGSIZE_Y);
            shell.setText(TXDIALOG_TITLE);
            // Three equal-width columns: the label spans all three, the table spans two, and the
            // button column takes one.
            GridLayout shellLayout = new GridLayout(3, true);
            shell.setLayout(shellLayout);

            Label bodtText = new Label(shell, SWT.NONE);
            bodtText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
            bodtText.setText(TXDIALOG_BODYTEXT);

            ScrolledComposite scroll = new ScrolledComposite(shell, SWT.NONE);
            scroll.setLayout(new GridLayout());
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            scroll.setLayoutData(gd);
            // Content of the scrolled composite; with both expand flags set it is stretched to
            // fill the visible area, so the table fills it too.
            Composite composite = new Composite(scroll, SWT.NONE);
            FillLayout fillLayout = new FillLayout();
            composite.setLayout(fillLayout);
            scroll.setContent(composite);
            scroll.setExpandHorizontal(true);
            scroll.setExpandVertical(true);
            final TableViewer tableViewer = new TableViewer(composite,
                    SWT.BORDER);
            tableViewer.getTable().setBackground(
                    getParent().getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
            tableViewer.setContentProvider(new TXDialogContentProvider());
            tableViewer.setLabelProvider(new TXDialogLabelProvider());

            try {
                // Keeps only configurations of the fixed type whose project name equals the
                // explorer's project. A CoreException ends the loop, so the table shows whatever
                // was collected before it.
                String projectName = TXView.getTXViewPart().getProjectName();
                for(ILaunchConfiguration launchConfig : launchManager.getLaunchConfigurations()) {
                    String lc_projectName = CDebugUtils.getProjectName(launchConfig);
                    String type = launchConfig.getType().getIdentifier();
                    // configurations without a project attribute have no project name
                    if (type.equals("org.ixvanix.tizenunittest.launchConfigTypeId") //$NON-NLS-1$
                            && lc_projectName != null && lc_projectName.equals(projectName)) {
                        launchConfigurationList.add(launchConfig);
                    }
                }
            } catch (CoreException e) {
                logger.error(e.getMessage(), e);
            }
            // A Vector input matches what TXDialogContentProvider expects.
            tableViewer.setInput(launchConfigurationList);
            tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent event) {
                    // Any selection change enables Run; nothing in the dialog disables it again.
                    buttonRun.setEnabled(true);
                }
            });

            Composite buttonComposite = new Composite(shell, SWT.NONE);
            buttonComposite.setLayout(new GridLayout());
            GridData buttonLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
            buttonComposite.setLayoutData(buttonLayoutData);
            Group buttonGroup = new Group(buttonComposite, SWT.RADIO);
            buttonGroup.setText(TXDIALOG_RADIOGROUPTEXT);
            RowLayout rowLayout = new RowLayout(SWT.VERTICAL);
            buttonGroup.setLayout(rowLayout);
            radioRun = new Button(buttonGroup, SWT.RADIO);
            radioRun.setText(TXDIALOG_RADIONAME_RUN);
            radioRun.setSelection(true);
            radioDebug = new Button(buttonGroup, SWT.RADIO);
            radioDebug.setText(TXDIALOG_RADIONAME_DEBUG);
            buttonRun = new Button(buttonComposite, SWT.PUSH);
            buttonRun.setText(TXDIALOG_BUTTONNAME_RUN);
            buttonRun.setEnabled(false);
            buttonRun.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent arg0) {
                    // The first selected configuration becomes the stored one, for this rerun and
                    // for later clicks on the action.
                    StructuredSelection ss = (StructuredSelection) tableViewer.getSelection();
                    launchConfiguration = (ILaunchConfiguration) ss.getFirstElement();
                    if (radioRun.getSelection()) {
                        launchMode = ILaunchManager.RUN_MODE;
                    } else {
                        launchMode = ILaunchManager.DEBUG_MODE;
                    }
                    // The configuration and mode are stored first, and then the action is disabled
                    // if no tree element is checked.
                    if (treeViewer.getCheckedElements().length == 0) {
                        setEnabled(false);
                    }
                    // Disposing the shell ends the event loop below.
                    shell.dispose();
                }
            });
            Button buttonCancel = new Button(buttonComposite, SWT.PUSH);
            buttonCancel.setText(TXDIALOG_BUTTONNAME_CANCEL);
            buttonCancel.addMouseListener(new MouseAdapter() {
                public void mouseDown(MouseEvent arg0) {
                    // Cancel leaves launchConfiguration unchanged, so when the dialog was opened
                    // from run it stays null and no rerun starts.
                    shell.dispose();
                }
            });

            // open dialog and wait until it is closed
            shell.open();
            Display display = this.getParent().getDisplay();
            // This nested event loop blocks open until Run or Cancel disposes the shell.
            while(!shell.isDisposed()){
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            // Unlike run, this path does not check whether the device is online.
            if (launchConfiguration != null) {
                rerunTestRun();
            }
        }
    }

    /**
     * Content provider of tx table viewer
     */
    protected class TXDialogContentProvider implements IStructuredContentProvider {

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getElements(Object inputElement) {
            // Any input that is not a Vector yields null instead of an array.
            if (inputElement instanceof Vector<?>) {
                Vector<?> vector = (Vector<?>) inputElement;
                return vector.toArray();
            } else {
                return null;
            }
        }
    }

    /**
     * label provider of tx table viewer
     */
    protected class TXDialogLabelProvider implements ILabelProvider {
        /** unittest image */
        private Image unitTestImage = UnitTestPlugin.getImageDescriptor("wizard/obj16/" +
                "native_unittest_project.png").createImage();

        @Override
        public void addListener(ILabelProviderListener listener) {
        }

        /**
         * Frees the image this provider instance created when it was built.
         */
        @Override
        public void dispose() {
            unitTestImage.dispose();
        }

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {
        }

        @Override
        public Image getImage(Object element) {
            // Every row shows the same image.
            return unitTestImage;
        }

        @Override
        public String getText(Object element) {
            // Rows are labeled with the configuration name; any other element yields null.
            if (element instanceof ILaunchConfiguration) {
                ILaunchConfiguration launchConfiguration = (ILaunchConfiguration) element;
                return launchConfiguration.getName();
            } else {
                return null;
            }
        }
    }
}
