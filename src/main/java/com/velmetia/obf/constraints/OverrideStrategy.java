package com.velmetia.obf.constraints;

import com.velmetia.features.ClassHandler;
import com.velmetia.features.CollectionFieldHandler;
import com.velmetia.features.FieldHandler;
import com.velmetia.obf.values.NamedValue;
import com.velmetia.obf.handlers.HandlerContext;
import com.velmetia.obf.execution.ExecutionContext;
import com.velmetia.obf.execution.ProcessingState;
import com.velmetia.obf.execution.RuleSet;
import com.velmetia.obf.execution.ValueHolder;
import com.velmetia.obf.strategy.AbstractStrategy;
import com.velmetia.obf.strategy.AbstractStrategyHandler;
import com.velmetia.obf.strategy.ElementHandle;
import com.velmetia.persistency.profile.ProfileProblem;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;

/**
 * Strategy for creating and managing
 * Override instances.
 * 
 * @see AbstractStrategy
 */ 
public class OverrideStrategy 
	extends AbstractStrategy {

	/**
	 * Handler creating Persistency::Override instances
	 */
	private final class OverrideHandler 
		extends AbstractStrategyHandler {

		/**
		 * Creates instance
		 * 
		 * @param classHandler
		 * Reflection access to Override class
		 */
		private OverrideHandler(ClassHandler classHandler) {
			super(classHandler);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Object execute(
			ExecutionContext executionContext, 
			RuleSet ruleSet,
			ProcessingState state)
			throws Exception {

			//
			// 0. CHECK STEP

			if (!ruleSet.includes(RuleSet.CREATE)) {
				return null;
			}

			// The handler takes three fields (overridden, anchor, eContainer); with fewer values
			// set, no override is built.
			if (getFieldValues().size() < 3) {
				return null;
			}

			//
			// 1. SETUP
			// - Field handlers of Overrides and Override
			// - eContainer of the override
			// 
			ClassHandler
			persistentClassHandler = OverrideStrategy.this.getFeatureAccessModule()
				.getClassHandler("Persistency::Overrides");
			// The class handler variable is reused: first for Overrides to get the collection,
			// then for Override to get its anchor and overridden fields.
			CollectionFieldHandler fhColl = 
				(CollectionFieldHandler)persistentClassHandler
				.getField("overrides");
			persistentClassHandler = OverrideStrategy.this.getFeatureAccessModule()
				.getClassHandler("Persistency::Override");
			FieldHandler fhAnchor = persistentClassHandler.getField("anchor");
			FieldHandler fhTarget = persistentClassHandler.getField("overridden"); 

			Object eContainer = 
				((ValueHolder)getFieldValues().get("eContainer")).getValue();
			// Only an Element that has a container gets an override, so any other container stops
			// here, before an old override is deleted.
			if (!(eContainer instanceof Element)) {
				return null;
			}
			if (((Element)eContainer).eContainer() == null) {
				return null;
			}

			//
			// 2. NAME OF OVERRIDDEN FEATURE
			// - Taken from the element handle or the property
			//   given as overridden value
			// 

			String targetName = null;
			// Kept so the handle can be bound to the resolved target once step 4 has chosen it.
			ElementHandle targetHandle = null;
			{
				// The overridden value may be an element handle carrying a name, or a Property;
				// any other value leaves the name null.
				Object targetValue = getFieldValues().get(fhTarget.getName()); 
				if (targetValue instanceof ValueHolder) {
					ValueHolder targetHolder = (ValueHolder)targetValue;
					if (targetHolder.getValue() instanceof ElementHandle) {
						targetHandle = (ElementHandle)targetHolder.getValue();

						Object nameValue = targetHandle.getFieldValues().get(NAME_KEY);
						if (nameValue instanceof NamedValue){
							targetName = ((NamedValue)nameValue).getText();
						}
					} else if (targetHolder.getValue() instanceof Property) {
						targetName = ((Property)targetHolder.getValue()).getName();
					}
				}
			}

			if (targetName == null) {
				return null;
			}

			//
			// 3. ANCHOR
			//
			Property anchorProperty = null;
			// The anchor must be a Property. It becomes the override's anchor and is also the
			// fallback target in step 4.
			if (getFieldValues().containsKey(fhAnchor.getName())
				&& getFieldValues().get(fhAnchor.getName()) instanceof ValueHolder) {
				ValueHolder anchorHolder = (ValueHolder)getFieldValues().get(fhAnchor.getName());

				if (anchorHolder.getValue() instanceof Property) {
					anchorProperty = (Property)anchorHolder.getValue();
				}
			}

			if (anchorProperty == null) {
				return null;
			}			

			//
			// 4. TARGET
			// - If possible, match to actual attribute in context classifier
			// - Otherwise use the renamed anchor and report this 
			//
			Property targetProperty = null;
			Classifier context = null;
			// The search context is the container itself, or the type of a container property;
			// otherwise it stays null.
			if (eContainer instanceof Classifier) {
				context = (Classifier)eContainer;
			} else if (eContainer instanceof Property) {
				Type eType = ((Property)eContainer).getType();
				if (eType instanceof Classifier) {
					context = (Classifier)eType;
				}
			}

			if (context != null) {
				// getAllAttributes also covers inherited attributes, and the first attribute with
				// that name wins.
				for (Property property : context.getAllAttributes()) {
					if (targetName.equals(property.getName())) {
						targetProperty = property;
						break;
					}
				}
			}

			// In the fallback, target and anchor are the same Property object, renamed to the
			// target name, so both override fields refer to it.
			if (targetProperty == null) {
				targetProperty = anchorProperty;
				targetProperty.setName(targetName);
				state.getReporter().reportProblem(
					ProfileProblem.UNDEFINED_OVERRIDE_TARGET,
					new Object [] { 
						targetName
					,	context != null 
						? context.getQualifiedName() 
							: "<unknown>" });
			}

			//
			// 5. FIND EXISTING OVERRIDE OF THE SAME FEATURE
			//
			EObject previousOverride = null;

			// Only the first existing override whose overridden property has the same name is
			// replaced; entries whose value is not a Property are skipped.
			Iterator<?> 
			i = fhColl.getCollection(eContainer).iterator();
			while (i.hasNext()) {

				Object candidate = i.next();
				Object property = fhTarget.read(candidate);
				if (!(property instanceof Property)) {
					continue;
				}
				if (targetName.equals(((Property)property).getName())) {
					previousOverride = (EObject)candidate;
					break;
				}
			}

			// Created before the old override is removed, but attached only in step 7.
			EObject override = (EObject)getModelClass().newInstance();
			
			//
			// 6. DELETE PREVIOUS OVERRIDE
			// 
			if (previousOverride != null) {
				// Both references are cleared before the old anchor property is destroyed and the
				// override is removed.
				Object target = fhTarget.read(previousOverride);
				if (target != null) {
					fhTarget.alter(
						previousOverride,
						null,
						target,
						null);
				}
				Object anchor = fhAnchor.read(previousOverride);
				if (anchor != null) {
					fhAnchor.alter(
						previousOverride,
						null,
						anchor,
						null);

					((Property)anchor).destroy();
				}

				fhColl.remove(eContainer, previousOverride);

				// EcoreUtil.delete also removes remaining references to the old override within
				// its resource set.
				EcoreUtil.delete(previousOverride);
			}

			if (targetHandle != null) {
				targetHandle.bind(targetProperty);
			}


			//
			// 7. CREATE
			//
			// Added to the container's collection before its target and anchor are set.
			fhColl.add(eContainer, override);

			fhTarget.alter(override, null, null, targetProperty);
			fhAnchor.alter(override, null, null, anchorProperty);
			return override;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * <p>Handles the overridden, anchor and eContainer fields.</p>
		 */
		@Override
		public boolean handlesField(String fieldName) {
			if (
				"overridden".equals(fieldName) ||
				"anchor".equals(fieldName) ||
				"eContainer".equals(fieldName))
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Initializes this strategy to create Overrides
	 */
	public OverrideStrategy() {
		super("Persistency::Override", false);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object createHandler(
		ClassHandler classHandler,
		HandlerContext handlerContext,
		ExecutionContext executionContext) {

		return new OverrideHandler(classHandler);
	}

}
