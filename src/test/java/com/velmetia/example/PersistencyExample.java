package com.velmetia.example;

import com.velmetia.features.FeatureHandler;
import com.velmetia.obf.execution.ExecutionContext;
import com.velmetia.obf.execution.ProcessingState;
import com.velmetia.obf.execution.RuleSet;
import com.velmetia.obf.execution.ValueHolder;
import com.velmetia.obf.handlers.HandlerContext;
import com.velmetia.obf.mapping.FeatureStrategyMapping;
import com.velmetia.obf.reporting.ErrorReporter;
import com.velmetia.obf.strategy.AbstractStrategy;
import com.velmetia.obf.strategy.AbstractStrategyHandler;
import com.velmetia.obf.strategy.ElementHandle;
import com.velmetia.obf.strategy.StrategyContract;
import com.velmetia.obf.values.NamedValue;
import com.velmetia.obf.values.StringValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.UMLFactory;

/**
 * Runs the Persistency strategies on a small model, doing the part
 * of the framework's engine that drives them.
 */
public class PersistencyExample {

	/** The mapping of the plug-in. */
	static final FeatureStrategyMapping MAPPING = new FeatureStrategyMapping();

	/** The strategies the mapping registers. */
	static final List<StrategyContract> STRATEGIES = new ArrayList<StrategyContract>();

	static {
		MAPPING.addStrategies(STRATEGIES);
	}

	/**
	 * Builds a feature in the container as the engine would, on CREATE and UPDATE.
	 * 
	 * @param fieldNamesAndValues
	 * Field names, each followed by its value; a named value is set as
	 * it is, any other value in a value holder
	 * @return
	 * The element built, or null
	 */
	public static Object build(String feature, Object container, Object... fieldNamesAndValues)
		throws Exception {
		String name = MAPPING.getMapping().getProperty(feature);
		for (StrategyContract contract : STRATEGIES) {
			if (contract.getName().equals(name)) {
				AbstractStrategy strategy = (AbstractStrategy)contract;
				AbstractStrategyHandler handler = (AbstractStrategyHandler)strategy.createHandler(
					name.contains("::") ? strategy.getFeatureAccessModule().getClassHandler(name) : null,
					new HandlerContext(), new ExecutionContext());
				handler.setFieldValue("eContainer", new ValueHolder(container));
				for (int i = 0; i < fieldNamesAndValues.length; i += 2) {
					Object value = fieldNamesAndValues[i + 1];
					handler.setFieldValue((String)fieldNamesAndValues[i],
						value instanceof NamedValue ? value : new ValueHolder(value));
				}
				return handler.handle(new ExecutionContext(), new RuleSet(RuleSet.CREATE | RuleSet.UPDATE),
					new ProcessingState(ErrorReporter.getInstance()));
			}
		}
		return null;
	}

	/**
	 * Returns an element handle of that name.
	 */
	static ElementHandle handle(String name) {
		ElementHandle handle = new ElementHandle();
		handle.setFieldValue(ElementHandle.NAME_KEY, new StringValue(name));
		return handle;
	}

	/**
	 * Returns the value of the named feature of an EObject.
	 */
	static Object get(Object object, String feature) {
		EObject eObject = (EObject)object;
		return eObject.eGet(eObject.eClass().getEStructuralFeature(feature));
	}

	/**
	 * Describes the element by its qualified name and applied stereotypes.
	 */
	static String describe(NamedElement element) {
		return element.getQualifiedName() + element.getAppliedStereotypes().stream()
			.map(s -> " <<" + s.getName() + ">>").collect(Collectors.joining());
	}

	/**
	 * Builds a small model and runs each feature on it.
	 */
	public static void main(String[] args) throws Exception {
		Model shop = UMLFactory.eINSTANCE.createModel();
		shop.setName("Shop");
		Class customer = shop.createOwnedClass("Customer", false);
		for (String attribute : Arrays.asList("id", "email", "name")) {
			customer.createOwnedAttribute(attribute, null);
		}

		Model model = (Model)build("profile", shop);
		System.out.println("profile: " + model.getName() + " applies " + model.getAppliedProfiles().get(0).getName());
		System.out.println("primary key: " + describe((Property)build("primaryKey", customer, "name", new StringValue("id"))));
		Property email = (Property)build("column", customer, "name", new StringValue("email"), "label", "EMAIL_ADDRESS");
		Stereotype column = email.getAppliedStereotype("Persistency::Column");
		System.out.println("column: " + describe(email) + " label " + email.getValue(column, "label"));
		Object unique = build("unique", customer, "@namespace", shop,
			"constrains", Arrays.asList(handle("EMAIL_ADDRESS"), handle("name")));
		System.out.println("unique constraint on: " + ((List<?>)get(unique, "constrains")).stream()
			.map(p -> ((Property)p).getName()).collect(Collectors.joining(", ")));
		Property anchor = UMLFactory.eINSTANCE.createProperty();
		anchor.setName("nameAnchor");
		Object override = build("override", customer, "overridden", handle("name"), "anchor", anchor);
		System.out.println("override: " + ((Property)get(override, "overridden")).getName()
			+ ", anchor " + ((Property)get(override, "anchor")).getName());
		for (Map.Entry<FeatureHandler, ?> entry : MAPPING.getStrategyMap().entrySet()) {
			System.out.println("mapped method: " + entry.getKey().getName() + " -> "
				+ entry.getValue().getClass().getSimpleName());
		}
		System.out.println("reports: " + ErrorReporter.getInstance().getReports());
	}
}
