/*
 * Helpers that turn a target C/C++ project into the input for a gtest unit-test project, working
 * through the CDT managed build model and the Eclipse workspace. The static methods switch
 * builders and compare or read configuration names, IDs and architectures. setSourceEntry links a
 * model project's include folder into the test project and adds it as a source entry in every
 * configuration. divideCFile and divideCFileParallel split a list of sources: each file with an
 * active top-level main is copied by replaceTargetMain into "src/." with main renamed by a
 * prepended #define, and the other files are returned. setStringtoFile then prepends an extern "C"
 * block of includes to a file.
 */
package org.ixvanix.tizenunittest.gtest.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.settings.model.CSourceEntry;
import org.eclipse.cdt.core.settings.model.ICSourceEntry;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.ixvanix.common.util.IOUtil;
import org.ixvanix.nativecommon.build.CommonConfigurationManager;
import org.xml.sax.SAXException;

@SuppressWarnings("restriction")
public class UnitTestCommon {
	/**
	 * Instance logger, so only the instance methods (here replaceTargetMain) can log through it.
	 */
	final private Logger logger = LoggerFactory.getLogger(this.getClass());

	public static final String ENTRY_SYMBOL = "main";
    /**
     * Mutable static shared by every instance, passed as the suffix for renamed main functions.
     */
    public static int  main_num = 0;

	/**
	 * change builder
	 */
	public static void changeBuilder (IProject project) {
		IConfiguration[] configs = ManagedBuildManager
				.getBuildInfo(project).getDefaultConfiguration().getManagedProject().getConfigurations();
		// Builders are searched by display name, not by ID, against UnitTestConstant.BuilderName.
		IBuilder[] defaultIBuilder = ManagedBuildManager.getRealBuilders();
		for (IConfiguration configuration : configs) {
			for (IBuilder irBuilder : defaultIBuilder) {
				if (irBuilder != null) {
					if (irBuilder.getName().equals(UnitTestConstant.BuilderName)) {
						configuration.changeBuilder(irBuilder,
								ManagedBuildManager.calculateChildId(irBuilder.getBaseId(), null),
								irBuilder.getName());
						// Returning here ends both loops, so only the configuration being visited
						// when the first matching builder is found is changed.
						return;
					}
				}
			}
		}
	}

	/**
	 * @return true if target platform equals
	 */
	public static boolean equalsTargetBuildName(IProject tProject1, IProject tProject2) {
		String buildName1 = projectBuildName(tProject1);
		String buildName2 = projectBuildName(tProject2);
		return buildName1.equals(buildName2);
	}

	/**
	 * @return true if target architecture equals
	 */
	public static boolean equalsArch(IProject tProject1, IProject tProject2) {
		String arch1 = CommonConfigurationManager.getArchitecture(ManagedBuildManager
				.getBuildInfo(tProject1).getDefaultConfiguration());
		String arch2 = CommonConfigurationManager.getArchitecture(ManagedBuildManager
				.getBuildInfo(tProject2).getDefaultConfiguration());
		return arch1.equals(arch2);
	}

	/**
	 * @return configuration name of target
	 */
	public static String projectBuildName(IProject project) {
		return ManagedBuildManager.getBuildInfo(project).getConfigurationName();
	}

	/**
	 * @return configuration ID of target
	 */
	public static String projectConfigId(IProject project) {
		// Returns the ID of the parent of the default configuration, not of the configuration
		// itself.
		return ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getParent().getId();
	}

    /**
     * set include path
     */
    public void setSourceEntry(IProject project, IProject model)
            throws CoreException {
    	String tModelName = model.getName();
        // For a model named calc the linked folder becomes "calc's include".
        String name = tModelName + "'s include";
        IConfiguration config = ManagedBuildManager.getBuildInfo(project)
                .getDefaultConfiguration();
        IFolder folder = model.getFolder("include");
        IPath path = folder.getLocation();
        // IResource.getLocation is null when no local location can be determined, so nothing is
        // linked or changed in that case.
        if (path == null || path.isEmpty())
            return;

        IFolder incFolder = project.getFolder(name);
        // createLink fails on an existing resource, so an old link is removed first and then
        // points again at the model's current include folder.
        if (incFolder.exists())
            incFolder.delete(true, null);
        incFolder.createLink(path, IResource.NONE, null);

        // Source entry with no exclusion patterns and no flags, compared by equals against the
        // existing entries.
        ICSourceEntry sourceEntry = new CSourceEntry(name, null, 0);
        for (IConfiguration configuration : config.getManagedProject()
                .getConfigurations()) {
            ICSourceEntry[] sourceEntries = configuration.getSourceEntries();
            // Passing the entries through a HashSet drops duplicates, but the written array
            // follows hash order rather than the original order.
            Set<ICSourceEntry> sourceEntrySet = new HashSet<ICSourceEntry>();
            for (int i = 0; i < sourceEntries.length; i++) {
                sourceEntrySet.add(sourceEntries[i]);
            }
            // Configurations that already hold the entry are left untouched, so repeated calls are
            // idempotent.
            if (!sourceEntrySet.contains(sourceEntry)) {
                sourceEntrySet.add(sourceEntry);
                configuration.setSourceEntries(sourceEntrySet.toArray(new ICSourceEntry[sourceEntrySet
                        .size()]));
            }
        }
        // Persists the changed source entries of all configurations.
        ManagedBuildManager.saveBuildInfo(project, true);
        }

    /**
	 * Renames main() in files that define an active one and returns the other files
	 */

    public ArrayList<IFile> divideCFile(List<?> files, IProject newProject,  IProject currentProject,
            IProgressMonitor monitor) throws CoreException,
            IOException, ParserConfigurationException, SAXException {
        ArrayList<IFile> fileList = new ArrayList<IFile>();
        ITranslationUnit tu;
        for (IFile orgFile : (List<IFile>) files) {
        	// When CoreModel yields no translation unit the file is skipped entirely: it is
        	// neither copied nor returned.
        	tu = (ITranslationUnit) CoreModel.getDefault().create(orgFile);
            if (tu != null) {
                List<ICElement> list = Arrays.asList(tu.getChildren());

                // Counts top-level children that are C functions named main and active, so a main
                // excluded by preprocessor conditions does not count.
                long count = list.parallelStream()
                    .filter(c -> c.getElementType() == ICElement.C_FUNCTION)
                    .filter(c -> ((IFunctionDeclaration)c).getElementName().equals(ENTRY_SYMBOL))
                    .filter(c -> ((IFunctionDeclaration)c).isActive())
                    .count();

                if (count != 0) {
            		replaceTargetMain(newProject, orgFile, main_num);
                } else {
                    fileList.add(orgFile);
                }
            }
        }

        return fileList;
    }

    /**
     * Applies the same active-main test as divideCFile to one unit; null yields false.
     */
    boolean hasEntrySymbol(ITranslationUnit unit) throws CModelException {
    	if (unit == null)
    		return false;
        long count = Arrays.asList(unit.getChildren()).parallelStream()
        	.filter(c -> c.getElementType() == ICElement.C_FUNCTION)
        	.filter(c -> ((IFunctionDeclaration)c).getElementName().equals(ENTRY_SYMBOL))
        	.filter(c -> ((IFunctionDeclaration)c).isActive())
        	.count();
        if (count != 0) {
        	return true;
        }

        return false;
    }

    public ArrayList<IFile> divideCFileParallel(List<IFile> files,
    		IProject newProject,
    		IProject currentProject, IProgressMonitor monitor)
    				throws CoreException,
    				IOException, ParserConfigurationException, SAXException {

    	List<IFile> list = files.parallelStream()
    		.filter(file -> {
    			// A null unit or a CModelException counts as having no main, so unlike divideCFile
    			// such files end up in the returned list.
    			ITranslationUnit tu = (ITranslationUnit) CoreModel.getDefault().create(file);
    				try {
    					return hasEntrySymbol(tu);
    				} catch (CModelException e) {
    					return false;
    				}
    		})
    		.collect(Collectors.toList());

    	// Copies run one after another, after the parallel filter has finished.
    	for (IFile file : list) {
    		replaceTargetMain(newProject, file, main_num);
    	}

    	// The ordered stream keeps the input order of the remaining files; list.contains is a
    	// linear search for each file.
    	ArrayList<IFile> result = (ArrayList<IFile>)files.parallelStream()
    		.filter(file -> !list.contains(file))
    		.collect(Collectors.toList());

    	return result;
    }

    /**
     * Reads the target main file name from the unit test XML of the project.
     */
    protected String getTargetMainFile(IProject project)
    		throws ParserConfigurationException, SAXException, IOException {
    	// A fresh UnitTestXml is built on each call, so the value comes from the project's XML at
    	// that moment.
    	UnitTestXml unitXml = new UnitTestXml(project);
		return unitXml.getTargetMainFile();
    }

    protected void setTargetMainName(IProject project, String filename)
    		throws ParserConfigurationException, SAXException, IOException,
                TransformerException {
    	UnitTestXml unitXml = new UnitTestXml(project);
    	unitXml.setTargetMainName(filename);
    }

   	/**
   	 * Converts backslashes to slashes and wraps the option in double quotes
   	 */
   	public static String makePropertyOption(String option) {
   		// The regex matches one backslash, so C:\sdk\inc becomes "C:/sdk/inc" with the quotes
   		// added on the next line.
   		option = option.replaceAll("\\\\", "/");
   		option = String.format("\"%s\"", option);
   		return option;
   	}

	/**
	 * Copies the file into the project as "src/." + name with main renamed to main + count
	 * @return path of the copied file
	 */
	private String replaceTargetMain(IProject newProject, IFile orgFile,
			int count) throws CoreException, IOException,
			ParserConfigurationException, SAXException {
		String fileName = orgFile.getName();
    	// With count 0 the define reads "#define main main0", and app.c is copied to "src/.app.c".
    	String postfix = " main" + count;
        String define = "#define main" + postfix + "\n";
        String heldFileString = "src/."+fileName;
        FileInputStream inputStream = null;
		try {
	        inputStream = new FileInputStream(orgFile.getLocation().toString());

			IFile dstFile = newProject.getFile(heldFileString);
			// IFile.create fails if the file exists, so any earlier copy is deleted first.
			if (dstFile.exists())
				dstFile.delete(true, null);
			dstFile.create(inputStream, true, null);
		} finally {
			IOUtil.tryClose(inputStream);
		}

		File file = new File(newProject.getFile(heldFileString).getLocation().toString());
		RandomAccessFile hFile = null;
		try {
			hFile = new RandomAccessFile(file, "rwd");
			// Reads the whole copy, rewinds, then writes the define followed by the old content;
			// the new content is longer, so every old byte is rewritten and the file grows.
			byte[] bytes = new byte[(int) hFile.length()];
			hFile.readFully(bytes);
			hFile.seek(0);
			// Decoding and re-encoding both use the platform default charset.
			String str = new String(bytes);
			hFile.write(define.getBytes());
			hFile.write(str.getBytes());
		} finally {
			IOUtil.tryClose(hFile);
		}

		try {
			// set main file name to the unittest.xml
			setTargetMainName(newProject, orgFile.getName());
		} catch (TransformerException  e) {
			// Only a transform failure is logged; XML parse and IO errors still propagate, after
			// the copy has been rewritten.
			logger.error("Failed to transform", e);
		}
		return heldFileString;
	}

	/**
	 * Add include file into header file
	 * @throws CoreException
	 */
	public void setStringtoFile(String targetFile, String path, ArrayList<IFile> divideList) throws CoreException, IOException {
		// Prepends the include block in place, reading and rewriting the file the same way
		// replaceTargetMain does.
		File file = new File(targetFile);

		RandomAccessFile read = null;

		StringBuilder strBuild = new StringBuilder();
		try {
			read = new RandomAccessFile(file, "rwd");
			byte[] strbyte = new byte[(int) read.length()];
			read.readFully(strbyte);
			read.seek(0);
			String str = new String(strbyte);

			strBuild.append("extern \"C\"{\n");
			for (IFile divfile : divideList) {
				String includePath = divfile.getLocation().toString();
				// path is expected without a trailing slash: with /ws/proj/ the prefix becomes
				// /ws/proj// and no file matches.
				if (!includePath.startsWith(path + "/")) {
					continue;
				}
				// For path /ws/proj and file /ws/proj/src/a.h this writes #include "src/a.h".
				strBuild.append(String.format("#include \"%s\"\n", includePath.substring(path.length()+1)));
			}
			// The braces are written even when no file matched, leaving an empty extern "C" block.
			strBuild.append("}\n");
			read.write(strBuild.toString().getBytes());
			read.write(str.getBytes());
		} finally {
			IOUtil.tryClose(read);
		}
	}

	public static void fileCopy(String source, IFile target) throws CoreException, FileNotFoundException {
		FileInputStream inputstream = null;
		try {
			// The stream opens before the target is touched, so a missing source throws
			// FileNotFoundException and leaves any existing target in place.
			inputstream = new FileInputStream(source);
			if (target.exists()) {
				target.delete(true, null);
			}
			target.create(inputstream, true, null);
		} finally {
			IOUtil.tryClose(inputstream);
		}
	}
}
