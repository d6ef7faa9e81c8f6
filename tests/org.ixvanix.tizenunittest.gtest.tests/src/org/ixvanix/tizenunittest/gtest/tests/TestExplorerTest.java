package org.ixvanix.tizenunittest.gtest.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.ui.PlatformUI;
import org.ixvanix.tizenunittest.gtest.common.UnitTestConstant;
import org.ixvanix.tizenunittest.gtest.gtest.testexplorer.TXView;
import org.ixvanix.tizenunittest.gtest.testexplorer.model.TXTestNode;
import org.junit.jupiter.api.Test;

public class TestExplorerTest {

	static String tree(TXTestNode node) {
		return Arrays.stream(node.getElements()).map(e -> (TXTestNode) e)
				.map(e -> e.getName() + (e.getElements().length > 0 ? "(" + tree(e) + ")" : "") + ":" + e.getStatus())
				.sorted().collect(Collectors.joining(" "));
	}

	@Test
	public void listsExampleTests() throws Exception {
		Example.open("Calc");
		Example.open("CalcTest");
		Example.index();
		TXView view = (TXView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(UnitTestConstant.EXPLORER_VIEW_ID);
		view.initializeTX("CalcTest");
		assertEquals("CalcFixture(AddToBase:notrun):notrun CalcTest(Add:notrun DISABLED_Divide:disabled WrongSum:notrun):disabled"
				+ " Ints/TypedPCalc/*(Commutes:notrun):notrun Small/ParamCalc(AddZero/*:notrun):notrun TypedCalc/*(Divide:notrun):notrun", tree(view.getTXTestRoot()));
	}
}
