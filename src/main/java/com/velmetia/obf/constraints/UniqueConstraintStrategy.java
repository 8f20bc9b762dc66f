package com.velmetia.obf.constraints;

import com.velmetia.features.ClassHandler;
import com.velmetia.features.CollectionFieldHandler;
import com.velmetia.features.FieldHandler;
import com.velmetia.obf.values.StringValue;
import com.velmetia.obf.handlers.HandlerContext;
import com.velmetia.obf.execution.ExecutionContext;
import com.velmetia.obf.execution.ProcessingState;
import com.velmetia.obf.execution.RuleSet;
import com.velmetia.obf.execution.ValueHolder;
import com.velmetia.obf.reporting.ErrorReporter;
import com.velmetia.obf.strategy.AbstractStrategy;
import com.velmetia.obf.strategy.AbstractStrategyHandler;
import com.velmetia.obf.strategy.ElementHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLFactory;

/**
 * Strategy for generating
 * Persistency::UniqueConstraint instances.
 * 
 * @see AbstractStrategy
 */ 
public class UniqueConstraintStrategy 
	extends AbstractStrategy {

	/**
	 * Handler for UniqueConstraint value holder
	 */
	private final class UniqueConstraintHandler 
		extends AbstractStrategyHandler {

		/**
		 * Creates instance
		 * 
		 * @param classHandler
		 * Reflection access to UniqueConstraint class
		 */
		private UniqueConstraintHandler(ClassHandler classHandler) {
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

			if (!ruleSet.includes(RuleSet.UPDATE)) {
				// Runs on UPDATE. CREATE is needed in addition only when a constrained attribute
				// has to be created.
				return null;
			}

			// All three handled fields must be present: constrains, eContainer and @namespace.
			if (getFieldValues().size() < 3) {
				return null;
			}

			Object eContainer = 
				((ValueHolder)getFieldValues().get("eContainer")).getValue();
			if (eContainer instanceof Classifier) {
				ClassHandler
				classRef  = UniqueConstraintStrategy.this.getFeatureAccessModule()
					.getClassHandler("Persistency::UniqueConstraint");

				CollectionFieldHandler
				fhConstrains = (CollectionFieldHandler)classRef
					.getField("constrains");
				CollectionFieldHandler
				fhFallback = (CollectionFieldHandler)classRef
					.getField("fallback");

				//
				// 1. LIST OF CONSTRAINED FIELDS
				// - Properties created because no attribute matched
				//   are also collected as fallback
				//
				List<Property> fields = new ArrayList<Property>();

				// elements holds every constrained property in input order. fields holds only
				// newly created ones, so those appear in both lists.
				Collection<Property>
				elements = null;
				Object constrainsValue = getFieldValues().get("constrains");
				if (constrainsValue instanceof ValueHolder) {
					Object heldValue = ((ValueHolder)constrainsValue).getValue();
					if (heldValue instanceof Collection<?>) {
						Collection<?>
						values = (Collection<?>)heldValue;
						elements = new ArrayList<Property>(values.size());

						Iterator<?> 
						i = values.iterator();
						while (i.hasNext()) {
							Object value = i.next();

							// Entries that are not element handles are skipped.
							if (!(value instanceof ElementHandle)) {
								continue;
							}
							ElementHandle handle = (ElementHandle)value;

							String
							name = handle.readString(NAME_KEY, executionContext, ErrorReporter.getInstance());
							// A name that cannot be read is reported by readString and its entry skipped.
							if (name == null) {
								continue;
							}

							Property property = findAttribute(
								(Classifier)eContainer, 
								name);
							if (property == null) {
								// One unmatched name without CREATE drops the whole constraint,
								// even if earlier names matched.
								if (!ruleSet.includes(RuleSet.CREATE)) {
									return null;
								}

								// The new property only gets a name. It is bound to the handle and
								// listed as a fallback, not added to the classifier.
								property = createProperty(name);
								handle.bind(property);
								fields.add(property);
							}
							elements.add(property);

							// A match by label rewrites the handle's name, e.g. name "CUST_ID"
							// matching a Column labelled "CUST_ID" on property "customerId"
							// becomes "customerId".
							if (!name.equals(property.getName())) {
								handle.setFieldValue(NAME_KEY, new StringValue(property.getName()));
							}
						}
					}
				}

				// A constrains value that is not a collection gives no constraint.
				if (elements == null) {
					return null;
				}

				//
				// 2. CREATE
				//
				EObject uniqueConstraint = (EObject)getModelClass().newInstance();
				Collection<Object>
				list = fhConstrains.getCollection(uniqueConstraint);

				list.addAll(elements);

				list = fhFallback.getCollection(uniqueConstraint);
				list.addAll(fields);
				return uniqueConstraint;
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 * 
		 * <p>Handles the constrains, eContainer and @namespace fields.</p>
		 */
		@Override
		public boolean handlesField(String fieldName) {
			if (
				"constrains".equals(fieldName) ||
				"eContainer".equals(fieldName) ||
				"@namespace".equals(fieldName))
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Initializes this strategy to create UniqueConstraints
	 */
	public UniqueConstraintStrategy() {
		super("Persistency::UniqueConstraint", false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object createHandler(
		ClassHandler classHandler, 
		HandlerContext handlerContext,
		ExecutionContext executionContext) {

		return new UniqueConstraintHandler(classHandler);
	}

	/**
	 * Searches the attributes of the given classifier for a Property
	 * whose name, Column label or JoinColumn label equals the given name.
	 * 
	 * @param classifier
	 * Context in which element is searched
	 * @param name
	 * Name to identify
	 * @return
	 * Found property or <code>null</code>
	 * @throws ClassNotFoundException
	 * If a profile class is not found
	 * @throws NoSuchFieldException
	 * If a profile field is not found
	 */
	Property findAttribute(
		Classifier classifier, 
		String name) 
		throws 
			ClassNotFoundException, 
			NoSuchFieldException {

		ClassHandler
		columnRef  = getFeatureAccessModule()
			.getClassHandler("Persistency::Column");
		FieldHandler
		fhLabel = columnRef.getField("label");

		ClassHandler
		joinColumnsRef  = getFeatureAccessModule()
			.getClassHandler("Persistency::JoinColumns");
		CollectionFieldHandler
		fhJoinColumns = (CollectionFieldHandler)joinColumnsRef.getField("columns");

		FieldHandler
		fhJoin = getFeatureAccessModule()
			.getClassHandler("Persistency::JoinColumn").getField("label");

		// Only owned attributes are searched, in order. Each attribute is tested by name, then
		// Column label, then JoinColumn labels, so a label match on an earlier attribute beats a
		// name match on a later one.
		Iterator<?> 
		i = classifier.getAttributes().iterator();
		while (i.hasNext()) {
			Property property = (Property)i.next();
			if (name.equals(property.getName())) {
				return property;
			}
			// The label is compared only for properties the Column class handler accepts.
			if (columnRef.isInstance(property) && name.equals(fhLabel.read(property))) {
				return property;
			}
			// Any one of the join columns may match by its label.
			if (joinColumnsRef.isInstance(property)) {
				Iterator<?> 
				j = fhJoinColumns.iterator(property);
				while (j.hasNext()) {
					Object value = j.next();

					if (name.equals(fhJoin.read(value))) {
						return property;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Creates property when field cannot be mapped.
	 * 
	 * @param name
	 * name for element
	 * @return
	 * created property
	 */
	Property createProperty(String name) {
		// The property has no owner; the caller keeps it in the fallback list.
		Property property = UMLFactory.eINSTANCE.createProperty();
		property.setName(name);
		return property;
	}
}
