/*
 * Applies the Persistency profile to a package given as the container. The handler reaches the
 * outer strategy for the profile name and the access module. It needs no ClassHandler, and the
 * example engine passes null for a name without ::.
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

import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Profile;

/** Strategy applying the Persistency profile to a package. */ 
public class ProfileStrategy 
	extends AbstractStrategy {

	/** Handler applying the profile. */
	private final class ProfileHandler 
		extends AbstractStrategyHandler {

		/** Creates instance; a profile is no class, so the class handler may be null. */
		private ProfileHandler(ClassHandler classHandler) {
			super(classHandler);
		}

		/**
		 * {@inheritDoc}
		 * 
		 * <p>If the container is a Package, the profile is applied
		 * to it, if not applied yet, and the package is returned.</p>
		 */
		@Override
		protected Object execute(
			ExecutionContext executionContext, 
			RuleSet ruleSet,
			ProcessingState state)
			throws Exception {

			// eContainer is the only handled field, so a non-empty map means it was set.
			if (!ruleSet.includes(RuleSet.CREATE) || getFieldValues().isEmpty()) {
				return null;
			}
			Object eContainer = 
				((ValueHolder)getFieldValues().get("eContainer")).getValue();
			if (!(eContainer instanceof Package)) {
				return null;
			}
			// getName() is the outer strategy's, giving Persistency, since the handler has no such
			// method; the module loads or reuses the profile resource.
			Profile profile = getFeatureAccessModule().getProfile(getName());
			// The check keeps one profile application per package when the strategy runs again, as
			// the test profileIsAppliedOnce asserts.
			if (!((Package)eContainer).isProfileApplied(profile)) {
				((Package)eContainer).applyProfile(profile);
			}
			return eContainer;
		}

		/** {@inheritDoc} */
		@Override
		public boolean handlesField(String fieldName) {
			return "eContainer".equals(fieldName);
		}
	}

	/** Initializes this strategy to apply the Persistency profile */
	public ProfileStrategy() {
		// Named by the profile rather than by a classifier, so no ClassHandler is made for it.
		super("Persistency", false);
	}

	/** {@inheritDoc} */
	@Override
	public Object createHandler(
		ClassHandler classHandler, 
		HandlerContext handlerContext,
		ExecutionContext executionContext) {
		return new ProfileHandler(classHandler);
	}
}
