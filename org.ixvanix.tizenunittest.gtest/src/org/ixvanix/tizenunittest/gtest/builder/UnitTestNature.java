/*
 * A project nature whose static helpers add or remove a nature id in a project's description.
 * addNature and removeNature copy the nature ids into a list. They return without touching the
 * project when the id is already present (add) or absent (remove). Otherwise they write the
 * changed array back with setDescription, whose CoreException passes to the caller. configure has
 * an empty body, and setProject/getProject only store and return the project.
 */
package org.ixvanix.tizenunittest.gtest.builder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class UnitTestNature extends MakeProjectNature {
	
	public static final String NATURE_ID = "org.ixvanix.tizentest.nature";
	private IProject fproject;
	
	public static void addNatureToProject(IProject proj, IProgressMonitor monitor) throws CoreException {
		addNature(proj, NATURE_ID, monitor);
	}

	public static void removeNatureFromProject(IProject proj, IProgressMonitor monitor) throws CoreException {
		removeNature(proj, NATURE_ID, monitor);
	}

	public static void addNature(IProject project, String natureId,	IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		List<String> existingNatures = new ArrayList<String>(Arrays.asList(natures));
		// This check keeps ids unique, so adding the same nature twice is a no-op.
		if (existingNatures.contains(natureId)) {
			return;
		}
		existingNatures.add(natureId);
		description.setNatureIds(existingNatures.toArray(new String[existingNatures.size()]));
		project.setDescription(description, monitor);
	}

	public static void removeNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] natures = description.getNatureIds();
		List<String> existingNatures = new ArrayList<String>(Arrays.asList(natures));
		if (!existingNatures.contains(natureId)) {
			return;
		}
		// remove(Object) drops only the first occurrence of the id.
		existingNatures.remove(natureId);
		description.setNatureIds(existingNatures.toArray(new String[existingNatures.size()]));
		project.setDescription(description, monitor);
	}

	
	/**
	 * Overrides the inherited configure with an empty body, so nothing is set up on the project
	 * when the nature is added.
	 */
	@Override
	public void configure() throws CoreException {
	}
	
	public void setProject(IProject project) {
		this.fproject = project;
		
	}

	public IProject getProject() {
		return fproject;
	}


	
}
