/*
 * Prepares a unit-test project's build settings from its target project, then hands off to the
 * inherited Ninja file generation. Each regeneration first finds the test project from the build
 * directory and the target from the test project's XML. It copies include paths, libraries, link
 * paths and lib folders from the target and its referenced projects into the test configuration,
 * with ${NAME} build variables standing for project locations. It then links the target's divided
 * object files and checks the target's build state. Any failed check raises an error dialog and
 * marker and stops generation.
 */
package org.ixvanix.tizenunittest.gtest.wizards.newWizard;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.model.ICModelMarker;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuilderCorePlugin;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.common.util.StringUtil;
import org.ixvanix.nativecommon.build.CommonConfigurationManager;
import org.ixvanix.nativecommon.build.CommonProjectDependentBuilder;
import org.ixvanix.nativecommon.build.ProjectTypeManager;
import org.ixvanix.nativecommon.build.exception.SBIException;
import org.ixvanix.nativecommon.unittest.IUnitTestHandler;
import org.ixvanix.nativecommon.unittest.UnitTestProjectInfo;
import org.ixvanix.nativecommon.unittest.UnitTestRegistry;
import org.ixvanix.nativecore.build.makefile.NativeCoreNinjaFileGenerator;
import org.ixvanix.tizenunittest.gtest.Utils;
import org.ixvanix.tizenunittest.gtest.common.UnitTestCommon;
import org.ixvanix.tizenunittest.gtest.common.UnitTestMessages;
import org.ixvanix.tizenunittest.gtest.common.UnitTestXml;
import org.xml.sax.SAXException;

/**
 * The Class UnitTestNinjaGenerator.
 */
public class UnitTestNinjaGenerator extends NativeCoreNinjaFileGenerator {
	private static final Logger logger = LoggerFactory.getLogger(UnitTestNinjaGenerator.class);
	/** The Constant GNU_CPP_LINK_OPTION_ID. */
	public static final String GNU_CPP_LINK_OPTION_ID = "gnu.cpp.link.option.libs"; //$NON-NLS-1$
	/** The Constant GNU_CPP_LINK_PATH. */
	public static final String GNU_CPP_LINK_PATH = "gnu.cpp.link.option.paths"; //$NON-NLS-1$

	/**
	 * Flags shared with the inner dialog runnables, which write them on the UI thread:
	 * projectBuild is cleared by both dialogs, chUIThread goes false once the error box closes,
	 * and deleteFile holds the answer of the yes/no box.
	 */
	public boolean projectBuild = false;
	public boolean deleteFile = false;
	public boolean chUIThread = true;

	/**
	 * Both are assigned by preRegenerateMakefiles and read by checkTargetStatus, so that method
	 * must run first within a regeneration.
	 */
	protected IProject targetProject;
	protected IProject testProject;

	/**
	 * Instantiates a new unit test ninja generator.
	 */
	public UnitTestNinjaGenerator() {
	}

	/**
	 * The delta is ignored, so every incremental request becomes a full regeneration with all its
	 * pre-checks.
	 */
	@Override
	public MultiStatus generateMakefiles(IResourceDelta delta)
			throws CoreException {
		return regenerateMakefiles();
	}

	/**
	 * Pairs each built object file of sourceProject with a divided source file that has the same
	 * base name without extension. Only pairs whose object file exists on disk are kept, as a
	 * quoted path relative to the project root, e.g. "${LIB}/Debug/a.o". A missing handler gives
	 * an empty list.
	 */
	private List<String> getTargetObjectFileList(IProject targetProject, IProject sourceProject, boolean thread)
			throws ParserConfigurationException, SAXException {
		List<String> dividedTargetObjectFiles = new ArrayList<String>();
		IPath path;

		UnitTestCommon unitTestCommon = new UnitTestCommon();
		IUnitTestHandler m_unitTestHandler = UnitTestRegistry.getUnitTestHandler(sourceProject);
		if (m_unitTestHandler == null) {
			return dividedTargetObjectFiles;
		}
		List<IPath> targetObjectFiles = m_unitTestHandler.getBuildObjectFiles(sourceProject);
		ArrayList<IFile> targetSource = m_unitTestHandler.getBuildSources(sourceProject);
		List<IFile> dividedfiles = new ArrayList<IFile>();
		try {
			// thread picks the parallel divide routine over the sequential one; both take the same
			// arguments.
			if (thread) {
				dividedfiles = unitTestCommon.divideCFileParallel(targetSource, targetProject, sourceProject, null);
			} else {
				dividedfiles = unitTestCommon.divideCFile(targetSource, targetProject, sourceProject, null);
			}
		} catch (CoreException e) {
			logger.error("Failed to divide a file", e);
		} catch (IOException e) {
			logger.error("Failed to divide a file", e);
		}

		// Normalized with forward slashes so its length can be cut from equally normalized object
		// paths below.
		String dstTemp = sourceProject.getLocation().toString().replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0, max = targetObjectFiles.size(); i < max; i++) {
			// dividedfiles stays empty when dividing throws, so nothing is paired then, as with a
			// missing handler or empty lists.
			for (int j = 0, max_j = dividedfiles.size(); j < max_j; j++) {
				if (targetObjectFiles.get(i).removeFileExtension().lastSegment()
						.equals(dividedfiles.get(j).getFullPath().removeFileExtension().lastSegment())) {
					File file = new File(targetObjectFiles.get(i).toString());

					if (file.exists()) {
						path = targetObjectFiles.get(i);

						String tempPath = path.toString().replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
						// Example: project at /ws/Lib and object /ws/Lib/Debug/src/a.o give
						// /Debug/src/a.o, stored as "${LIB}/Debug/src/a.o". This assumes the
						// object path begins with the project location.
						tempPath = tempPath.substring(dstTemp.length());
						dividedTargetObjectFiles.add("\"${" + sourceProject.getName().toUpperCase() + "}" + tempPath //$NON-NLS-1$ //$NON-NLS-2$
								+ "\"");//$NON-NLS-1$
					}
					// Stops at the first name match even when the object file is absent, so one
					// object is paired at most once.
					break;
				}
			}
		}

		return dividedTargetObjectFiles;
	}

	/**
	 * Syncs the linker's extra objects with the new list. Entries recorded in the test project's
	 * XML but absent from targetObjectFiles are dropped from the XML and from every
	 * configuration's linker. The new list is then written to the XML and appended to the default
	 * configuration only, and the build info is saved.
	 */
	private void setObjectPathToLinker(IProject testProject, List<String> targetObjectFiles)
			throws ParserConfigurationException, SAXException, IOException {

		List<String> oldTargetObjectFiles = getTargetProjectObjectListOld(testProject);
		List<String> removeObjectFiles = new ArrayList<String>();

		// A null old list means no stale entries, so nothing is removed.
		if (oldTargetObjectFiles != null) {
			for (String oldTargetObjectFile : oldTargetObjectFiles) {
				if (!targetObjectFiles.contains(oldTargetObjectFile)) {
					removeObjectFiles.add(oldTargetObjectFile);
				}

			}
		}

		IManagedBuildInfo testProjectBuildInfo = ManagedBuildManager.getBuildInfo(testProject);
		IConfiguration testProjectConf = testProjectBuildInfo.getDefaultConfiguration();

		removeTargetProjectObject(testProject, removeObjectFiles);
		setTargetProjectObjectList(testProject, targetObjectFiles);
		for (IConfiguration conf : testProjectConf.getManagedProject().getConfigurations()) {
			for (String removeObjectFile : removeObjectFiles) {
				CommonConfigurationManager.removeOtherObjectFromLinker(conf,
						UnitTestCommon.makePropertyOption(removeObjectFile));
			}
		}

		for (String targetObjectFile : targetObjectFiles) {
			CommonConfigurationManager.appendOtherObjectToLinker(testProjectConf,
					UnitTestCommon.makePropertyOption(targetObjectFile));
		}

		ManagedBuildManager.saveBuildInfo(testProject, true);
	}

	/**
	 * @throws CoreException
	 */
	protected MultiStatus preRegenerateMakefiles() throws CoreException {
		// The test project comes from the build directory; the target is then resolved through it,
		// so the order matters.
		testProject = getTestProject(getTopBuildDir());
		targetProject = getTargetProject(testProject);

		// A null target means neither the XML nor the project comment named one.
		if(targetProject == null) {
			return new MultiStatus(ManagedBuilderCorePlugin.getUniqueIdentifier(), IStatus.ERROR, UnitTestMessages.WIZARD_ERROR_UNITTEST_XML, null);
		}
		if (!targetProject.exists() || !targetProject.isOpen()) {
			return new MultiStatus(ManagedBuilderCorePlugin.getUniqueIdentifier(), IStatus.ERROR, NLS.bind(UnitTestMessages.BUILD_ERROR_TARGET_EXISTS, targetProject.getName()), null);
		}

		UnitTestProjectInfo unitTestProjectInfo = UnitTestRegistry.getUnitTestProjectInfo(targetProject);

		// Failures while copying settings are printed and ignored; the target checks still run and
		// decide the result.
		try {
			populateSettings(testProject, targetProject);
		} catch (Exception e) {
			e.printStackTrace();
		}


		MultiStatus buildStatus = null;

		// "share" and "static" targets skip the coverage-option check, which any other type gets
		// via checkTargetStatus(true). A "static" target returns at once.
		if ("share".equals(unitTestProjectInfo.getTargetProjectType())) { //$NON-NLS-1$
			buildStatus = checkTargetStatus(false);
		} else if ("static".equals(unitTestProjectInfo.getTargetProjectType())) { //$NON-NLS-1$
			buildStatus = checkTargetStatus(false);
			return buildStatus;
		} else {
			buildStatus = checkTargetStatus(true);
		}


		if (buildStatus.getCode() == IStatus.ERROR) {
			return buildStatus;
		}

		return buildStatus;
	}

	/**
	 * Runs over the target and every project it references. For each one that has managed build
	 * info, it merges C and C++ include paths, libraries and library search paths into the test's
	 * default configuration, copies its lib folder and defines its ${NAME} variable. Afterwards it
	 * collects the divided object files of all these projects and links them.
	 */
	@SuppressWarnings("unused")
	private void populateSettings(IProject testProject, IProject originalTargetProject) throws Exception {
		List<String> targetObjectFiles = new ArrayList<String>();

		List<IProject> allRefProjects = new ArrayList<IProject>();
		allRefProjects.addAll(Arrays.asList(originalTargetProject.getReferencedProjects()));
		allRefProjects.add(originalTargetProject);


		// Maps each project's normalized location to its name, so any path under a known project
		// can be rewritten as ${NAME} plus the remainder.
		Map<String, String> projDirNameMap = new HashMap<String, String>();


		for (IProject refProject : allRefProjects) {
			IPath p = refProject.getLocation();
			// Projects without a local location cannot be mapped and are skipped.
			if (p == null) {
				continue;
			}
			projDirNameMap.put(p.toString().replace("\\", "/"), refProject.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		for (IProject targetProject : allRefProjects) {

			IManagedBuildInfo testInfo = ManagedBuildManager.getBuildInfo(testProject);
			IManagedBuildInfo targetInfo = ManagedBuildManager.getBuildInfo(targetProject);
			// Referenced projects without managed build info, e.g. non-CDT projects, contribute
			// nothing.
			if (targetInfo == null) {
				continue;
			}
			IConfiguration testConfig = testInfo.getDefaultConfiguration();
			IConfiguration targetConfig = targetInfo.getDefaultConfiguration();

			IContributedEnvironment contribEnv = CCorePlugin.getDefault().getBuildEnvironmentManager()
					.getContributedEnvironment();

			String currentProject = targetProject.getLocation().toString().replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$

			String rootDir = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString().replace("\\",
					"/"); //$NON-NLS-1$ //$NON-NLS-2$
			IUnitTestHandler unitTestHandler = UnitTestRegistry.getUnitTestHandler(originalTargetProject);

			// The test's current include paths, unquoted and slash-normalized, so they compare
			// equal to the normalized target paths below.
			String[] tempCDest = Utils.parseOptionValue(testConfig, "C Compiler",
					unitTestHandler.getCOptionIncludePathId()); //$NON-NLS-1$
			for (int i = 0; i < tempCDest.length; i++) {
				tempCDest[i] = tempCDest[i].replaceAll("^\"|\"$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				tempCDest[i] = tempCDest[i].replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			List<String> cDestination = new ArrayList<String>(Arrays.asList(tempCDest));

			tempCDest = Utils.parseOptionValue(testConfig, "C++ Compiler", unitTestHandler.getCPPOptionIncludePathId()); //$NON-NLS-1$
			for (int i = 0; i < tempCDest.length; i++) {
				tempCDest[i] = tempCDest[i].replaceAll("^\"|\"$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				tempCDest[i] = tempCDest[i].replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			List<String> cppDestination = new ArrayList<String>(Arrays.asList(tempCDest));

			ICConfigurationDescription configTestDes = ManagedBuildManager.getDescriptionForConfiguration(testConfig);


			// update destination from source
			for (String source : Utils.parseOptionValue(targetConfig, "C Compiler", unitTestHandler.getCOptionIncludePathId())) { //$NON-NLS-1$
				// strip surrounding quotes and normalize separators to /
				source = source.replaceAll("^\"|\"$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				source = source.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$

				// A path is handled when it is missing from either the C or the C++ list; each
				// list is then updated only where it lacks the path.
				if (!cDestination.contains(source) || !cppDestination.contains(source)) {
					if (!source.startsWith(currentProject)) {
						boolean isFindedInIncludePath = false;
						// finding nested libraries and includes
						// 1. add them as include folder
						// 2. set vitual path variable in it
						String cppIncludeReplaced = null;
						String projectPath = null;
						String projectName = null;
						boolean isVaribalized = false; // distinguish the replaced inculde between base
						// project and reference project
						// find nested projects
						for (Iterator<String> it = projDirNameMap.keySet().iterator(); it.hasNext(); /* nothing */) {
							projectPath = it.next();
							if (!source.startsWith(projectPath)) {
								continue;
							}

							projectName = projDirNameMap.get(projectPath).toUpperCase();
							cppIncludeReplaced = source.substring(projectPath.length());
							isFindedInIncludePath = true;

							isVaribalized = true;

							cppIncludeReplaced = "\"${" + projectName + "}" + cppIncludeReplaced + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

							break;
						}

						if (isVaribalized) {
							unitTestHandler.appendIncludePathToCCompiler(testConfig, cppIncludeReplaced);
							if (!cDestination.contains(source)) {
								unitTestHandler.appendIncludePathToCCompiler(testConfig, cppIncludeReplaced);
								cDestination.add(source);
							}
							if (!cppDestination.contains(source)) {
								unitTestHandler.appendIncludePathToCPPCompiler(testConfig, cppIncludeReplaced);
								cppDestination.add(source);
							}

							// Defines NAME as the matched project's location on the test
							// configuration, so the ${NAME} path added above resolves at build
							// time.
							contribEnv.addVariable(projectName, projectPath, IBuildEnvironmentVariable.ENVVAR_REPLACE,
									"", configTestDes); //$NON-NLS-1$
						} else {
							// Paths outside every mapped project are copied unchanged.
							if (!isFindedInIncludePath) {

								if (!cDestination.contains(source)) {
									unitTestHandler.appendIncludePathToCCompiler(testConfig, source);
									cDestination.add(source);
								}
								if (!cppDestination.contains(source)) {
									unitTestHandler.appendIncludePathToCPPCompiler(testConfig, source);
									cppDestination.add(source);
								}
							}

						}

					} else {
						// Example: currentProject /ws/Lib and source /ws/Lib/inc give
						// "${LIB}/inc". The lists keep the raw path so later comparisons stay on
						// normalized paths.
						String replacedSource = source.substring(currentProject.length());
						replacedSource = "\"${" + targetProject.getName().toUpperCase() + "}" + replacedSource + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

						if (!cDestination.contains(source)) {
							unitTestHandler.appendIncludePathToCCompiler(testConfig, replacedSource);
							cDestination.add(source);
						}
						if (!cppDestination.contains(source)) {
							unitTestHandler.appendIncludePathToCPPCompiler(testConfig, replacedSource);
							cppDestination.add(source);
						}
					}
				}
			}

			// add same values as in the c project
			for (String source : Utils.parseOptionValue(targetConfig, "C++ Compiler", unitTestHandler.getCPPOptionIncludePathId())) { //$NON-NLS-1$
				source = source.replaceAll("^\"|\"$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				source = source.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
				// Only the C++ list is consulted here, because the C loop above has already added
				// shared paths to it.
				if (!cppDestination.contains(source)) {
					if (!source.startsWith(currentProject)) {
						boolean isFindedInIncludePath = false;
						// finding nested libraries and includes
						// 1. add them as include folder
						// 2. set vitual path variable in it
						String cppIncludeReplaced = null;
						String projectPath = null;
						String projectName = null;
						// find nested projects
						for (Iterator<String> it = projDirNameMap.keySet().iterator(); it.hasNext(); /* nothing */) {
							projectPath = it.next();
							if (!source.startsWith(projectPath)) {
								continue;
							}

							projectName = projDirNameMap.get(projectPath).toUpperCase();
							cppIncludeReplaced = source.substring(projectPath.length());
							isFindedInIncludePath = true;
							break;
						}
						// Paths not under any mapped project are appended as they are.
						if (!isFindedInIncludePath) {
							unitTestHandler.appendIncludePathToCPPCompiler(testConfig, source);
							continue;
						}

						cppIncludeReplaced = "\"${" + projectName + "}" + cppIncludeReplaced + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						unitTestHandler.appendIncludePathToCPPCompiler(testConfig, cppIncludeReplaced);

						contribEnv.addVariable(projectName, projectPath, IBuildEnvironmentVariable.ENVVAR_REPLACE, "",
								configTestDes); //$NON-NLS-1$

					} else {
						source = source.substring(currentProject.length());
						source = "\"${" + targetProject.getName().toUpperCase() + "}" + source + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						unitTestHandler.appendIncludePathToCPPCompiler(testConfig, source);
					}
				}
			}

			// Libraries are compared as raw strings, without the unquoting used for paths, and
			// only new ones are appended.
			String[] newPathArray = Utils.parseOptionValue(targetConfig, "C++ Linker", GNU_CPP_LINK_OPTION_ID); //$NON-NLS-1$
			String[] oldPathArray = Utils.parseOptionValue(testConfig, "C++ Linker", GNU_CPP_LINK_OPTION_ID); //$NON-NLS-1$
			List<String> oldLinkLibs = Arrays.asList(oldPathArray);
			for (String destination : newPathArray) {
				if (oldLinkLibs.contains(destination)) {
					continue;
				}

				CommonConfigurationManager.appendLibraryToLinker(testConfig, destination);
			}

			// copy the lib folder of the referenced project into the lib folder of the test project
			File sourceProjectlib;
			File destinyProjectlib;

			sourceProjectlib = new File(targetProject.getLocation().toString() + File.separator + "lib"); //$NON-NLS-1$

			destinyProjectlib = new File(testProject.getLocation().toString() + File.separator + "lib"); //$NON-NLS-1$

			// A project without a lib folder copies nothing, since copyFolder returns when the
			// source is absent.
			copyFolder(sourceProjectlib.getAbsolutePath(), destinyProjectlib.getAbsolutePath());

			// library search paths
			newPathArray = Utils.parseOptionValue(targetConfig, "C++ Linker", GNU_CPP_LINK_PATH); //$NON-NLS-1$

			// Link paths the test's linker already has are not appended again.
			String[] tempPathArray = Utils.parseOptionValue(testConfig, "C++ Linker", GNU_CPP_LINK_PATH); //$NON-NLS-1$
			for (int i = 0; i < tempPathArray.length; i++) {
				tempPathArray[i] = tempPathArray[i].replaceAll("^\"|\"$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				tempPathArray[i] = tempPathArray[i].replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			List<String> ldFlags = Arrays.asList(tempPathArray);

			for (String tempPath : newPathArray) {
				// Empty entries and bare "" quotes are skipped before normalizing.
				if (tempPath.length() == 0 || tempPath.equals("\"\"")) { //$NON-NLS-1$
					continue;
				}

				tempPath = tempPath.replaceAll("^\"|\"$", ""); //$NON-NLS-1$ //$NON-NLS-2$
				tempPath = tempPath.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$

				// Same rewrite as for include paths: under the current project it becomes
				// ${CURRENT}, under another mapped project ${THAT}, otherwise it is kept
				// literally.
				if (!ldFlags.contains(tempPath)) {
					if (!tempPath.startsWith(currentProject)) {
						boolean isFindedInIncludePath = false;
						// finding nested libraries and includes
						// 1. add them as include folder
						// 2. set vitual path variable in it
						String cppIncludeReplaced = null;
						String projectPath = null;
						String projectName = null;
						// find nested projects
						for (Iterator<String> it = projDirNameMap.keySet().iterator(); it.hasNext(); /* nothing */) {
							projectPath = it.next();
							if (!tempPath.startsWith(projectPath)) {
								continue;
							}

							projectName = projDirNameMap.get(projectPath).toUpperCase();
							cppIncludeReplaced = tempPath.substring(projectPath.length());
							isFindedInIncludePath = true;
							break;
						}

						if (!isFindedInIncludePath) {
							CommonConfigurationManager.appendLinkPathsToLinker(testConfig, tempPath);
							continue;
						}

						cppIncludeReplaced = "\"${" + projectName + "}" + cppIncludeReplaced + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						CommonConfigurationManager.appendLinkPathsToLinker(testConfig, cppIncludeReplaced);

						contribEnv.addVariable(projectName, projectPath, IBuildEnvironmentVariable.ENVVAR_REPLACE, "",
								configTestDes); //$NON-NLS-1$

					} else {
						tempPath = tempPath.substring(currentProject.length());
						tempPath = "\"${" + targetProject.getName().toUpperCase() + "}" + tempPath + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						CommonConfigurationManager.appendLinkPathsToLinker(testConfig, tempPath);
					}
				}
			}

			// Adding all project path as build environment virtual path.
			String projectName = targetProject.getName().toUpperCase();
			String projectPath = currentProject;
			contribEnv.addVariable(projectName, projectPath, IBuildEnvironmentVariable.ENVVAR_REPLACE, "", //$NON-NLS-1$
					configTestDes);

			// Saved after every project, so settings merged for earlier projects persist even if a
			// later one fails.
			ManagedBuildManager.saveBuildInfo(testProject, true);
		}

		ManagedBuildManager.saveBuildInfo(testProject, true);

		// While objects are collected, UnitTestCommon.main_num holds the 1-based position of the
		// project being processed; this static value is shared with the divide calls.
		UnitTestCommon.main_num = 0;
		for (IProject refProject : allRefProjects) {
			UnitTestCommon.main_num++;
			targetObjectFiles.addAll(getTargetObjectFileList(testProject, refProject, true));
		}
		setObjectPathToLinker(testProject, targetObjectFiles);
	}

	/**
	 * Recursively copies a file or directory tree and overwrites existing files. A missing source
	 * is a no-op. The destination directory is created with mkdir, so its parent must already
	 * exist.
	 */
	private static void copyFolder(String sourceFolder, String destinationFolder) throws IOException
	{
		// Check if sourceFolder is a directory or file
		// If sourceFolder is file; then copy the file directly to new location
		File source = new File(sourceFolder);
		File dest = new File(destinationFolder);
		if (!source.exists()) {
			return;
		}
		if (source.isDirectory())
		{
			// Verify if destinationFolder is already present; If not then create it
			if (!dest.exists()) {
				dest.mkdir();
				System.out.println("Directory created :: " + dest); //$NON-NLS-1$
			}

			// Get all files from source directory
			String fileNames[] = source.list();

			// Iterate over all files and copy them to destinationFolder one by one
			for (String fileName : fileNames)
			{
				File srcFile = new File(source, fileName);
				File destFile = new File(dest, fileName);

				// Recursive function call
				copyFolder(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
			}
		}
		else
		{
			// Copy the file content from one place to another
			Files.copy(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("File copied :: " + dest); //$NON-NLS-1$
		}
	}

	/**
	 * The inherited generator runs only when the pre-check's code is OK. Otherwise its error
	 * status is returned and no Ninja file is written.
	 */
	@Override
	public MultiStatus regenerateMakefiles() throws CoreException {

		MultiStatus error = preRegenerateMakefiles();

		if (error.getCode() == MultiStatus.OK) {
			return super.regenerateMakefiles();
		} else {
			return error;
		}
	}

	/**
	 * The test project is named by the second-to-last segment of the build directory, e.g.
	 * /ws/MyTest/Debug has 3 segments and index 1 gives MyTest.
	 */
	protected IProject getTestProject(IPath topDir) {
		String name = topDir.segment(topDir.segmentCount() - 2);
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/**
	 * Reads the target from the test project's XML. On any failure it falls back to the project
	 * description comment, taking the text past a fixed-length prefix as the target name. Returns
	 * null when that comment is empty.
	 */
	protected IProject getTargetProject(IProject testProject) throws CoreException {
		IProject targetProject = null;

		try {
			UnitTestXml unitTestXml = createXml(testProject);
			targetProject = unitTestXml.getTargetProject();
		} catch (Exception e) {
			if (StringUtil.isEmpty(testProject.getDescription().getComment())) {
				return null;
			}
			String name = testProject.getDescription().getComment().substring(12);
			targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		}

		return targetProject;
	}

	/**
	 * Each entry is removed separately, so one failure is logged and the rest are still tried.
	 */
	protected void removeTargetProjectObject(IProject testProject, List<String> targetObjectFiles) {
		UnitTestXml unitTestXml = createXml(testProject);
		for (String targetObjectFile : targetObjectFiles) {
			try {
				unitTestXml.removeTargetObjectFile(targetObjectFile);
			} catch (Exception e) {
				logger.error("Failed to remove a target object file", e);
			}
		}
	}

	protected List<String> getTargetProjectObjectListOld(IProject testProject)
			throws ParserConfigurationException, SAXException, IOException {
		UnitTestXml unitTestXml = createXml(testProject);
		List<String> targetObjectFiles = unitTestXml.getTargetObjectFile();
		return targetObjectFiles;
	}

	/**
	 * Unlike removal, the first failure is logged and stops the remaining entries.
	 */
	protected void setTargetProjectObjectList(IProject testProject, List<String> targetObjectFiles) {
		UnitTestXml unitTestXml = createXml(testProject);
		try {
			for (String targetObjectFile : targetObjectFiles) {
				unitTestXml.setTargetObjectFile(targetObjectFile);
			}
		} catch (Exception e) {
			logger.error("Failed to set a target object file", e);
		}
	}

	/**
	 * Every XML read and write here goes through this method, which builds a fresh UnitTestXml per
	 * call.
	 */
	protected UnitTestXml createXml(IProject testProject) {
		return new UnitTestXml(testProject);
	}

	/**
	 * The build counts as failed when any C model problem marker on the project or its members has
	 * error severity. Markers without a severity count as info. An unreadable marker list is also
	 * treated as failure.
	 */
	private boolean isBuildSuccess(IProject project) {
		try {
			IMarker[] markers = project.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true, IResource.DEPTH_INFINITE);
			for (IMarker marker : markers) {
				if (marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO) == IMarker.SEVERITY_ERROR) {
					return false;
				}
			}
		} catch (CoreException e) {
			logger.error("Cannot read problem marker of " + project, e);
			return false;
		}
		return true;
	}

	/**
	 * @throws CoreException
	 */
	protected MultiStatus checkTargetStatus(Boolean isStatic) throws CoreException {
		MultiStatus error = new MultiStatus(ManagedBuilderCorePlugin.getUniqueIdentifier(), MultiStatus.OK, new String(),
				null);
		String errorMessage = ""; //$NON-NLS-1$
		if (!isBuildSuccess(targetProject)) {
			errorMessage = NLS.bind(UnitTestMessages.ERROR_TARGET_BUILD_FAILURE, targetProject.getName());
		} else if (!UnitTestCommon.equalsTargetBuildName(testProject, targetProject)) {
			errorMessage = NLS.bind(UnitTestMessages.WIZARD_ERROR_CONF_MISS, targetProject.getName());
		} else if (!UnitTestCommon.equalsArch(testProject, targetProject)) {
			errorMessage = NLS.bind(UnitTestMessages.WIZARD_ERROR_ARCH_MISS, targetProject.getName());
		} else if (isStatic && !setDynamicAnalysisOption(testProject, targetProject)) {
			errorMessage = NLS.bind(UnitTestMessages.WIZARD_ERROR_GCOV_OPTION_MISS, targetProject.getName());
		}

		if (!errorMessage.isEmpty()) {
			error = buildWarning(testProject, errorMessage);
		}

		return error;
	}

	/**
	 * Finds the target configuration named like the test's default configuration. If the test uses
	 * the coverage flags and the target does not, it clears the test's option, saves, and runs
	 * make clean so stale coverage objects are rebuilt. It then returns whether both options are
	 * now equal. Without a same-name configuration it returns false.
	 */
	public boolean setDynamicAnalysisOption(IProject testProject, IProject targetProject) {
		boolean ret = false;
		IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(targetProject);
		IManagedProject managedProject = buildInfo.getDefaultConfiguration().getManagedProject();
		IConfiguration[] configArr = managedProject.getConfigurations();

		IConfiguration defaultConfig = ManagedBuildManager.getBuildInfo(testProject).getDefaultConfiguration();
		IUnitTestHandler unitTestHandler = UnitTestRegistry.getUnitTestHandler(targetProject);
		for (IConfiguration config : configArr) {
			if (config.getName().equals(defaultConfig.getName())) {
				String option = unitTestHandler.getDynamicAnalysisOption(config);
				if (!option.equals("-fprofile-arcs -ftest-coverage") && unitTestHandler.getDynamicAnalysisOption(defaultConfig).equals("-fprofile-arcs -ftest-coverage")) { //$NON-NLS-1$ //$NON-NLS-2$
					unitTestHandler.setDynamicAnalysisOption(defaultConfig,""); //$NON-NLS-1$
					ManagedBuildManager.saveBuildInfo(testProject, true);

					CommonProjectDependentBuilder pdb = ProjectTypeManager.getProjectBuilderInstance(testProject);
					try {
						pdb.make_clean();
					} catch (SBIException e) {
						logger.error("Failed to make clean", e);
					}
				}

				ret = option.equals(unitTestHandler.getDynamicAnalysisOption(defaultConfig));
				break;
			}
		}
		return ret;
	}

	/**
	 * Shows a blocking error dialog on the UI thread, then replaces all C model problem markers on
	 * the project with one error marker holding the message. The result is always an ERROR status,
	 * even if the markers cannot be changed.
	 */
	private MultiStatus buildWarning(IProject project, String configurations) {

		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(new MessageBoxRunnable(display, configurations));
		try {
			IMarker[] markerList = project.findMarkers(ICModelMarker.C_MODEL_PROBLEM_MARKER, true,
					IResource.DEPTH_INFINITE);
			// Iterates from the last marker down to the first; each is deleted.
			for (int i = markerList.length; i > 0; i--) {
				IMarker tempMarker = markerList[i - 1];
				tempMarker.delete();
			}

			IMarker marker = project.createMarker(ICModelMarker.C_MODEL_PROBLEM_MARKER);
			marker.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_NORMAL);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
			marker.setAttribute(IMarker.MESSAGE, configurations);
		} catch (CoreException e) {
			logger.error("cannot create problem marker: " + configurations, e);
		}
		return new MultiStatus(ManagedBuilderCorePlugin.getUniqueIdentifier(), IStatus.ERROR, new String(),
				null);
	}

	/**
	 * Opens a modal error box over the "Build Project" shell when one is open, else over the first
	 * shell. It must run on the display thread, as through syncExec.
	 */
	class MessageBoxRunnable implements Runnable {
		private Display display;
		private String message;

		public MessageBoxRunnable(Display display, String message) {
			this.display = display;
			this.message = message;
		}

		public void run() {
			projectBuild = false;
			Shell[] shells = display.getShells();
			Shell parent = shells[0];
			for (int i = 0; i < shells.length; i++) {
				if (shells[i].getText().equals("Build Project")) { //$NON-NLS-1$
					parent = shells[i];
					break;
				}
			}

			MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.APPLICATION_MODAL);
			messageBox.setText("Error"); //$NON-NLS-1$
			messageBox.setMessage(message);
			messageBox.open();
			// Set only after open() returns, i.e. after the user closes the box.
			chUIThread = false;
		}
	}

	/**
	 * Asks a yes/no question over the same parent shell and records the answer in the outer
	 * deleteFile flag.
	 */
	class YesNoDialogRunnable implements Runnable {
		private Display display;
		private String message;

		public YesNoDialogRunnable(Display display, String message) {
			this.display = display;
			this.message = message;
		}

		public void run() {
			projectBuild = false;
			Shell[] shells = display.getShells();
			Shell parent = shells[0];
			for (int i = 0; i < shells.length; i++) {
				if (shells[i].getText().equals("Build Project")) { //$NON-NLS-1$
					parent = shells[i];
					break;
				}
			}
			MessageBox messageBox = new MessageBox(parent, SWT.YES | SWT.NO);
			messageBox.setText(UnitTestMessages.WIZARD_LABEL_ERROR);
			messageBox.setMessage(message);

			int could = messageBox.open();

			// Any answer other than YES or NO leaves deleteFile unchanged.
			if (could == SWT.YES) {
				deleteFile = true;
			} else if (could == SWT.NO) {
				deleteFile = false;
			}
		}
	}
}
