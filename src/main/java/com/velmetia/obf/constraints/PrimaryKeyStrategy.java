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
import org.eclipse.uml2.uml.Stereotype;

/**
 * Strategy for handling primary key semantics of
 * modeling elements. 
 * 
 * <p>The member of the containing classifier named by the
 * {@code NAME_KEY} value gets the Persistency::PrimaryKey
 * stereotype applied, if not applied yet.</p>
 * 
 * @see AbstractStrategy
 */ 
public class PrimaryKeyStrategy 
	extends AbstractStrategy {

	/**
	 * Handler applying the primary key stereotype.
	 */
	private final class PrimaryKeyHandler 
		extends AbstractStrategyHandler {

		/**
		 * Creates instance
		 * 
		 * @param classHandler
		 * class access module for reflection based access
		 */
		private PrimaryKeyHandler(ClassHandler classHandler) {
			super(classHandler);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * <p>If the container is a Classifier, the named member
		 * gets the primary key stereotype and is returned.</p>
		 */
		@Override
		protected Object execute(
			ExecutionContext executionContext, 
			RuleSet ruleSet,
			ProcessingState state)
			throws Exception {

			//
			// 0. CHECK STEP
			//
			if (!ruleSet.includes(RuleSet.CREATE)) {
				// Runs only on CREATE.
				return null;
			}

			// Both handled fields, the name and eContainer, must be present.
			if (getFieldValues().size() < 2) {
				return null;
			}

			//
			// 1. CONTAINER
			// 
			Object eContainer = 
				((ValueHolder)getFieldValues().get("eContainer")).getValue();

			// Only a Classifier container is handled; any other container returns null without
			// changes.
			if (eContainer instanceof Classifier) {
				//
				// 2. NAME OF ELEMENT TO MAKE PRIMARY
				//
				String name = readString(NAME_KEY, executionContext,  state.getReporter()); 
				// Problems reading the name go to the state's reporter; a null name ends the step
				// without changes.
				if (name == null) {
					return null;
				}
				
				//
				// 3. OBTAIN NAMED MEMBER
				//
				Classifier classifier = (Classifier)eContainer;
				// getMember searches all members of the namespace, not only owned attributes.
				NamedElement feature = classifier.getMember(name);
				if (feature == null) {
					return null;
				}

				//
				// 4. APPLY STEREOTYPE
				// - Apply it if not applied yet
				//
				Stereotype primaryKeyStereotype = feature
					.getApplicableStereotype("Persistency::PrimaryKey");
				// Checking first means a repeated run leaves an existing application as it is.
				if (feature.getStereotypeApplication(primaryKeyStereotype) == null) {
					feature.applyStereotype(primaryKeyStereotype);
				}
				
				// Returns the member, not the stereotype application.
				return feature;
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * <p>Handles the field named by {@code NAME_KEY} and eContainer.</p>
		 */
		@Override
		public boolean handlesField(String fieldName) {
			if (
				NAME_KEY.equals(fieldName) ||
				"eContainer".equals(fieldName))
			{
				return true;
			}
			return false;
		}

	}

	/**
	 * Initializes this strategy to create applications
	 * of the PrimaryKey stereotype
	 */
	public PrimaryKeyStrategy() {
		super("Persistency::PrimaryKey", false);
	}
	
	/**
	 * Creates stereotype handling implementation
	 * 
	 * @param classHandler 
	 * Reflection access to model class being built
	 * @param handlerContext
	 * Handler context
	 * @param executionContext
	 * Execution context
	 */
	@Override
	public Object createHandler(
		ClassHandler classHandler, 
		HandlerContext handlerContext,
		ExecutionContext executionContext) {
		return new PrimaryKeyHandler(classHandler);
	}
}
