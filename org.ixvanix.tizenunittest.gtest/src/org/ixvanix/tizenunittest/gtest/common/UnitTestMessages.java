/*
 * Localized UI strings loaded through Eclipse NLS. When the class initializes, the static block
 * binds each public static String field to the value under the same key in the resource bundle
 * whose base name is this class's fully qualified name. Fields are grouped by prefix for the
 * wizard, the test explorer view, the result view and the launch tabs.
 */
package org.ixvanix.tizenunittest.gtest.common;

import org.eclipse.osgi.util.NLS;

public class UnitTestMessages extends NLS {
	/**
	 * Fields stay public static and non-final because NLS assigns them reflectively by name;
	 * renaming a field without renaming its bundle key breaks the binding.
	 */
	public static String WIZARD_TITLE;
	public static String WIZARD_DESC;
	public static String WIZARD_CREATE_FAILED;
	public static String WIZARD_ERROR_SELECT_TARGET;
	public static String WIZARD_LABEL_TARGET_ICON;
	public static String WIZARD_TEXT_UNITTEST_TEMPLATE;
	public static String WIZARD_LABEL_ERROR;
	public static String WIZARD_ERROR_UNITTEST_XML;
	public static String WIZARD_ERROR_TARGET_LIBRARY;
	public static String WIZARD_WARNING_OVERWRITE;
	public static String WIZARD_ERROR_TARGET_DIRTY;
	public static String WIZARD_ERROR_CONF_MISS;
	public static String WIZARD_ERROR_ARCH_MISS;
	public static String WIZARD_ERROR_GCOV_OPTION_MISS;
	public static String WIZARD_LABEL_SELECT_TARGET;

	public static String ERROR_TARGET_BUILD_FAILURE;

	public static String BUILD_ERROR_TARGET_EXISTS;

	/**
	 * Keys are the field names as spelled, including TXVIEW_TOOLTIP_REFLESH,
	 * TXVIEW_TOOPTIP_EXPAND_ALL and TXVIEW_TIMEOUT_BUTTON_CALCEL, so the bundle must use the same
	 * spellings.
	 */
	public static String TXVIEW_ERROR_SHOW;
	public static String TXVIEW_LABEL_DISABLED_TEST;
	public static String TXVIEW_LABEL_SHUFFLE_TEST;
	public static String TXVIEW_LABEL_DONT_PRINT_ELAPSED;
	public static String TXVIEW_LABEL_XML_REPORT;
	public static String TXVIEW_LABEL_TIME_OUT;
	public static String TXVIEW_TOOLTIP_CHECK_FAILED;
	public static String TXVIEW_TOOLTIP_CHECK_ALL;
	public static String TXVIEW_TOOLTIP_UNCHECK_ALL;
	public static String TXVIEW_TOOLTIP_REFLESH;
	public static String TXVIEW_LABEL_RESET_LAUNCH;
	public static String TXVIEW_DIALOG_BUTTON_OK;
	public static String TXVIEW_TOOLTIP_RUN_CHECK;
	public static String TXVIEW_RUN_CHECK_TITLE;
	public static String TXVIEW_RUN_CHECK_BODY;
	public static String TXVIEW_RUN_CHECK_RADIO_GROUP;
	public static String TXVIEW_RUN_CHECK_RADIO_RUN;
	public static String TXVIEW_RUN_CHECK_RADIO_DEBUG;
	public static String TXVIEW_RUN_CHECK_BUTTON_RUN;
	public static String TXVIEW_RUN_CHECK_BUTTON_CANCEL;
	public static String TXVIEW_TOOPTIP_EXPAND_ALL;
	public static String TXVIEW_TOOPTIP_COLLAPSE_ALL;
	public static String TXVIEW_SHALL_TIMEOUT;
	public static String TXVIEW_LABEL_TIMEOUT;
	public static String TXVIEW_TIMEOUT_BUTTON_OK;
	public static String TXVIEW_TIMEOUT_BUTTON_CALCEL;

	/**
	 * RESULTVIEW_LABEL_DEFACT and RESULTVIEW_TOOLTIP_SCROLL_ROCK are bound under exactly these
	 * spellings.
	 */
	public static String RESULTVIEW_LABEL_EXPECTED;
	public static String RESULTVIEW_LABEL_ACTUAL;
	public static String RESULTVIEW_SHELL_TEXT;
	public static String RESULTVIEW_TOOLTIP_FAILURES_ONLY;
	public static String RESULTVIEW_TOOLTIP_SCROLL_ROCK;
	public static String RESULTVIEW_TOOLTIP_NEXT;
	public static String RESULTVIEW_TOOLTIP_PREV;
	public static String RESULTVIEW_LABEL_RUNS;
	public static String RESULTVIEW_LABEL_DEFACT;
	public static String RESULTVIEW_LABEL_FAIL;
	public static String RESULTVIEW_ERROR_SHOW;
	public static String RESULTVIEW_CANNOT_FIND_FILE;

	/**
	 * Strings for the gtest options group and the advanced launch tab, including the error shown
	 * for an XML output path.
	 */
	public static String LAUNCH_GTEST_OPTION_BROWSE;
	public static String LAUNCH_GTEST_OPTION_LABEL_GEN_XML;
	public static String LAUNCH_GTEST_OPTION_LABEL_RUN_DISABLE;
	public static String LAUNCH_GTEST_OPTION_LABEL_SHUFFLE_TESTS;
	public static String LAUNCH_GTEST_OPTION_LABEL_DONT_PRINT_TIME;
	public static String LAUNCH_GTEST_OPTION_GROUP;
	public static String LAUNCH_ADVANCED_TAB_LABEL;
	public static String LAUNCH_ADVANCED_TAB_ERROR_XML_PATH;

	static {
		// initialize resource bundle
		NLS.initializeMessages(UnitTestMessages.class.getName(),
				UnitTestMessages.class);
	}
}
