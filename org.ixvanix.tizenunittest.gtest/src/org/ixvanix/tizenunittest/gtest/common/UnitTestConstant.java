/*
 * Constants shared by the gtest unit-test code: source file extensions, the gtest link flag,
 * project type and builder names, template and SDK paths, build-variable patterns, and the IDs of
 * views and launch configurations.
 */
package org.ixvanix.tizenunittest.gtest.common;

import java.io.File;

import org.ixvanix.common.core.application.InstallPathConfig;

public class UnitTestConstant {
	public static final String TYPE_CFILE = ".c";
	public static final String TYPE_CPPFILE = ".cpp";
	public static final String TYPE_HEADERFILE = ".h";
	public static final String LINK_OPTION_GTEST = "-lgtest";
    /**
     * Unlike GTEST_INSTALL_PATH, most paths here use a literal "/" rather than File.separator.
     */
    public static final String INCLUDE_PATH = "/include";

	public static final String TEST_PROJECT_TYPE_ID = "org.ixvanix.target.gnu.application.unittest";
	public static final String UI_PROJECT_LOCATION ="Project location (cannot be altered for this project type):";
	public static final String DESKTOP_FILE = "/desktop";
	public static final String DEBIAN_FOLDER = "debian";
	/**
	 * Same "src/." prefix that UnitTestCommon.replaceTargetMain uses for renamed copies of main
	 * files.
	 */
	public static final String SRC_FOLDER = "src/.";
	public static final String GTEST_TEMPLATE_DIRECTORY = "templates/Tests/UnitTestTemplate/src/";
	public static final String GTEST_TEMPLATE_FILE = "unittest.cpp";
	/**
	 * Computed once when the class initializes, from InstallPathConfig.getLibraryPath and the
	 * platform separator.
	 */
	public static final String GTEST_INSTALL_PATH = InstallPathConfig.getLibraryPath() + File.separator
			+ "gtest";
	public static final String DIRECTORY_SEPARATOR = "/";

	/**
	 * Matched by UnitTestCommon.changeBuilder against builder display names, so it must equal the
	 * builder's name exactly.
	 */
	public static final String BuilderName = "Tizen TEST MAKE builder";
	public static final String PROJECT_TYPE = "Tizen Unit Test";
    public static final String CPP_INCLUDE_NAME = "C++ Compiler";
    public static final String C_INCLUDE_NAME = "C Compiler";
    public static final String CPP_LINKER_NAME = "C++ Linker";
    public static final String C_LINKER_NAME = "C Linker";
    /**
     * Format template: String.format with "inc" gives a quoted ${workspace_loc:/${ProjName}/inc},
     * resolved later by the build.
     */
    public static final String DEFAULT_INCLUDE_PATH = "\"${workspace_loc:/${ProjName}" + DIRECTORY_SEPARATOR + "%s" + "}\"";
    /**
     * ${SDK_INSTALL_PATH} and ${SDK_ARCH} stay as build variables here and are expanded only by
     * the build system.
     */
    public static final String GTEST_LIB_PATH = "${SDK_INSTALL_PATH}" + "/library/gtest/${SDK_ARCH}";
	public static final String GTEST_LIB_PATH_NEW = "${SDK_INSTALL_PATH}" + "/library/gtest-new/${SDK_ARCH}";

	// View ID for Unit Test.
	public static final String RESULT_VIEW_ID = "org.ixvanix.tizenunittest.ResultViewId";
	public static final String EXPLORER_VIEW_ID = "org.ixvanix.tizenunittest.ExplorerViewId";
	// Declares the launch configuration ID.
	public static final String LAUNCH_CONFIG_TYPE_ID = "org.ixvanix.tizenunittest.launchConfigTypeId";
	// Declares the identifier of launch configuration tab group
	public static final String LAUNCH_CONFIG_MAIN_TAB_ID = "org.ixvanix.tizenunittest.launchConfigMainTabId";
}
