/*
 * Builds a column marking. Its handler takes the owning classifier, a member name and a label,
 * finds the member and stores the label in the member's Column stereotype, applying the stereotype
 * if needed. The strategy names the stereotype so the engine can hand the handler a ClassHandler
 * for it, and the handler writes through that handler's label field.
 */
package com.velmetia.obf.constraints;

import com.velmetia.features.ClassHandler;
import com.velmetia.obf.handlers.HandlerContext;
import com.velmetia.obf.execution.ExecutionContext;
import com.velmetia.obf.execution.ProcessingState;
import com.velmetia.obf.execution.RuleSet;
import com.velmetia.obf.execution.ValueHolder;
import com.velmetia.obf.strategy.AbstractStrategy;
import com.velmetia.obf.strategy.AbstractStrategyHandler;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.NamedElement;

/**
 * Strategy applying the Persistency::Column stereotype,
 * with its label, to the named member of a classifier.
 */ 
public class ColumnStrategy 
	extends AbstractStrategy {

	/** Handler applying the column stereotype. */
	private final class ColumnHandler 
		extends AbstractStrategyHandler {

		/** Creates instance for the Column stereotype's class handler. */
		private ColumnHandler(ClassHandler classHandler) {
			super(classHandler);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * <p>If the container is a Classifier, the named member
		 * gets the stereotype with the label and is returned.</p>
		 */
		@Override
		protected Object execute(
			ExecutionContext executionContext, 
			RuleSet ruleSet,
			ProcessingState state)
			throws Exception {

			// Only the three handled fields can be stored, so fewer than three means one is
			// missing; without the CREATE rule nothing is built.
			if (!ruleSet.includes(RuleSet.CREATE) || getFieldValues().size() < 3) {
				return null;
			}
			// The container is set wrapped in a ValueHolder, so this cast holds for fields set the
			// way the example engine sets them.
			Object eContainer = 
				((ValueHolder)getFieldValues().get("eContainer")).getValue();
			if (!(eContainer instanceof Classifier)) {
				return null;
			}
			// Both are read as text from a named value or a string; anything else gets a
			// NOT_A_STRING report and null, which stops the build here.
			String name = readString(NAME_KEY, executionContext, state.getReporter());
			String label = readString("label", executionContext, state.getReporter());
			if (name == null || label == null) {
				return null;
			}
			// getMember also sees inherited members, so a column can mark an attribute of a
			// superclass; an unknown name builds nothing.
			NamedElement feature = ((Classifier)eContainer).getMember(name);
			if (feature == null) {
				return null;
			}
			// alter applies Persistency::Column to the member when it is missing and sets label,
			// e.g. MAIL on Customer's email.
			getModelClass().getField("label").alter(feature, null, null, label);
			return feature;
		}

		/** {@inheritDoc} */
		@Override
		public boolean handlesField(String fieldName) {
			// Restricting the fields makes setFieldValue drop all others, which the size check
			// relies on.
			return NAME_KEY.equals(fieldName)
				|| "label".equals(fieldName)
				|| "eContainer".equals(fieldName);
		}
	}

	/** Initializes this strategy to create applications of the Column stereotype */
	public ColumnStrategy() {
		// The flag is false because the stereotype is not an abstract class.
		super("Persistency::Column", false);
	}

	/** {@inheritDoc} */
	@Override
	public Object createHandler(
		ClassHandler classHandler, 
		HandlerContext handlerContext,
		ExecutionContext executionContext) {
		return new ColumnHandler(classHandler);
	}
}
