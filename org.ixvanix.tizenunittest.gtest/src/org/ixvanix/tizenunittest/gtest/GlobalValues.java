/*
 * Shared constants for running gtest binaries and drawing the test views: command-line flag
 * fragments, icon paths, a temporary result file name and a data folder. It also holds two mutable
 * static fields that any class can read or set. Each flag starts with a space so it can be
 * appended straight onto a command line. Flags ending in '=' expect their value to be appended
 * directly after them.
 */
package org.ixvanix.tizenunittest.gtest;

public class GlobalValues {
	public static final String PLUGINID = "org.ixvanix.tizenunittest.gtest";

	public static final String WHITESPACEVALUE = "org.ixvanix.tizenunittest.SHOW_WHITESPACES";

	/**
	 * Appended to the program path, e.g. "app" + GTEST_XMLOPTION gives "app --gtest_output=xml".
	 */
	public static final String GTEST_XMLOPTION = " --gtest_output=xml";

	public static final String GTEST_LISTS = " --gtest_list_tests";

	/**
	 * The filter pattern follows with no space, e.g. GTEST_FILETER + "Suite.*" gives "
	 * --gtest_filter=Suite.*".
	 */
	public static final String GTEST_FILETER = " --gtest_filter=";

	public static final String GTEST_RUNDISABLED = " --gtest_also_run_disabled_tests";

	public static final String GTEST_SHUFFLE = " --gtest_shuffle";

	public static final String GTEST_DONTPRINTELAPSEDTIME = " --gtest_print_time=0";

	/**
	 * The value follows directly, like the filter flag.
	 */
	public static final String GTEST_TIME_OUT = " --gtest_time_out=";

	/**
	 * Toolbar icons come in pairs with the same file name. The enabled form lives under elcl18 and
	 * the disabled form under dlcl18.
	 */
	public static final String ENABLE_REFRESH_IMAGE_PATH = "elcl18/refresh.png";

	public static final String DISABLE_REFRESH_IMAGE_PATH = "dlcl18/refresh.png";

	public static final String ENALBE_COLLAPSE_IMAGE_PATH = "elcl18/collapse.png";

	public static final String DISABLE_COLLAPSE_IMAGE_PATH = "dlcl18/collapse.png";

	public static final String ENABLE_EXPAND_IMAGE_PATH = "elcl18/expand.png";

	public static final String DISABLE_EXPAND_IMAGE_PATH = "dlcl18/expand.png";

	public static final String ENABLE_CHECK_IMAGE_PATH = "elcl18/check.png";

	public static final String DISABLE_CHECK_IMAGE_PATH = "dlcl18/check.png";

	public static final String ENABLE_UNCHECK_IMAGE_PATH = "elcl18/uncheck.png";

	public static final String DISABLE_UNCHECK_IMAGE_PATH = "dlcl18/uncheck.png";

	public static final String ENABLE_CHECKFAILED_IMAGE_PATH = "elcl18/checkfailed.png";

	public static final String DISABLE_CHECKFAILED_IMAGE_PATH = "dlcl18/checkfailed.png";

	public static final String ENABLE_RELAUNCH_IMAGE_PATH = "elcl18/runchecked.png";

	public static final String DISABLE_RELAUNCH_IMAGE_PATH = "dlcl18/runchecked.png";

	public static final String ENABLE_NEXT_IMAGE_PATH = "elcl18/select_next.png";

	public static final String DISABLE_NEXT_IMAGE_PATH = "dlcl18/select_next.png";

	public static final String ENABLE_PREVIOUS_IMAGE_PATH = "elcl18/select_prev.png";

	public static final String DISABLE_PREVIOUS_IMAGE_PATH = "dlcl18/select_prev.png";

	public static final String ENABLE_FAILURES_IMAGE_PATH = "elcl18/failures.png";

	public static final String DISABLE_FAILURES_IMAGE_PATH = "dlcl18/failures.png";

	public static final String ENABLE_LOCK_IMAGE_PATH = "elcl18/lock.png";

	public static final String DISABLE_LOCK_IMAGE_PATH = "dlcl18/lock.png";

	/**
	 * Project wizard icon and per-test result state icons, all under obj16 except the wizard one.
	 */
	public static final String	TIZENUNITTEST_IMAGEPATH				= "wizard/obj16/native_unittest_project.png";

	public static final String	SUCCESSED_IMAGEPATH					= "obj16/result_success.png";

	public static final String	FAILED_IMAGEPATH					= "obj16/failed.png";

	public static final String	ABNORMAL_IMAGEPATH					= "obj16/result_abnormal.png";

	public static final String	TIMEOUT_IMAGEPATH					= "obj16/timeout.png";

	public static final String	ABNORMAL_TERMINATION_IMAGEPATH		= "obj16/result_abnormal_term.png";

	public static final String	ERROR_IMAGEPATH						= "obj16/result_error.png";

	public static final String	DISABLED_IMAGEPATH					= "obj16/disabled.png";

	public static final String	NOTRUNNED_IMAGEPATH					= "obj16/not_run.png";

	/**
	 * File name for a temporary XML result file. Keep it distinct from names a user might choose.
	 */
	public static final String	TEMP_RESULT_XML_PATH				    = "teMp_gtEst_resUlt_fOr_tiZen.xml";

	/**
	 * Folder path with both a leading and a trailing slash, so names can be concatenated directly
	 * after it.
	 */
	public static final String	DATAPATH								= "/data/";

	/**
	 * Holds null until some code assigns it. It is a single value shared by every user of this
	 * class.
	 */
	public static String RESULT_XML_PATH;

	/**
	 * Process-wide flag that starts false. It is reset only where code assigns it.
	 */
	public static boolean RERUNED = false;

}
