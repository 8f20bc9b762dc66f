/*
 * Drives the strategies as the engine would: it resolves a feature key through the mapping to a
 * registered strategy, creates that strategy's handler, fills its fields and runs it under CREATE
 * and UPDATE, all reporting to the shared ErrorReporter. The static mapping and strategy list are
 * filled once when the class loads. The tests reuse handler, build, handle, customer and get, and
 * main walks every feature on a small Shop model and prints the results.
 */
package com.velmetia.example;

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
import java.util.stream.Collectors;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Property;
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
		// Runs once at class loading, before any handler lookup needs the list.
		MAPPING.addStrategies(STRATEGIES);
	}

	/**
	 * Creates the handler of a feature in the container, with its fields, as the engine would.
	 * 
	 * @param fieldNamesAndValues
	 * Field names, each followed by its value; a named value is set as
	 * it is, any other value in a value holder
	 * @return
	 * The handler, or null when no strategy builds the feature
	 */
	static AbstractStrategyHandler handler(String feature, Object container, Object... fieldNamesAndValues)
		throws Exception {
		// Reads the mapping resource on each call; a feature key such as column maps to a strategy
		// name.
		String name = MAPPING.getMapping().getProperty(feature);
		for (StrategyContract contract : STRATEGIES) {
			// A linear search by name; the first registered strategy with that name is used.
			if (contract.getName().equals(name)) {
				AbstractStrategy strategy = (AbstractStrategy)contract;
				// Names containing :: denote a profile classifier and get its ClassHandler, so
				// Persistency::Column gets one while the profile name Persistency gets null.
				AbstractStrategyHandler handler = (AbstractStrategyHandler)strategy.createHandler(
					name.contains("::") ? strategy.getFeatureAccessModule().getClassHandler(name) : null,
					new HandlerContext(), new ExecutionContext());
				// Set first and always wrapped, matching what the strategies unwrap.
				handler.setFieldValue("eContainer", new ValueHolder(container));
				for (int i = 0; i < fieldNamesAndValues.length; i += 2) {
					// Arguments must come in name-value pairs, which is why i steps by two.
					Object value = fieldNamesAndValues[i + 1];
					// A named value is passed as it is, so strategies read it as a reference's
					// text; anything else, such as the label string MAIL, is wrapped.
					// setFieldValue drops names the handler does not handle.
					handler.setFieldValue((String)fieldNamesAndValues[i],
						value instanceof NamedValue ? value : new ValueHolder(value));
				}
				return handler;
			}
		}
		// No registered strategy has that name.
		return null;
	}

	/**
	 * Builds a feature in the container as the engine would, on CREATE and UPDATE.
	 * 
	 * @return
	 * The element built, or null
	 */
	public static Object build(String feature, Object container, Object... fieldNamesAndValues)
		throws Exception {
		// Allows both rules so that the shown strategies build; tests call handler directly to run
		// with fewer rules.
		return handler(feature, container, fieldNamesAndValues).handle(new ExecutionContext(),
			new RuleSet(RuleSet.CREATE | RuleSet.UPDATE), new ProcessingState(ErrorReporter.getInstance()));
	}

	/** Returns an element handle of that name. */
	static ElementHandle handle(String name) {
		ElementHandle handle = new ElementHandle();
		// A plain handle accepts any field, so it carries just a name for a strategy to resolve.
		handle.setFieldValue(ElementHandle.NAME_KEY, new StringValue(name));
		return handle;
	}

	/** Returns the class Customer, with attributes id, email and name, in a new model Shop. */
	static Class customer() {
		// Each call returns a class in its own new model; its attributes are untyped.
		Model shop = UMLFactory.eINSTANCE.createModel();
		shop.setName("Shop");
		Class customer = shop.createOwnedClass("Customer", false);
		for (String name : new String[] { "id", "email", "name" }) {
			customer.createOwnedAttribute(name, null);
		}
		return customer;
	}

	/** Returns the value of the named field of a profile data type instance. */
	static Object get(Object instance, String field) {
		EObject eObject = (EObject)instance;
		// Looks the feature up on the object's own EClass, so it works for any instance of a
		// profile class or data type.
		return eObject.eGet(eObject.eClass().getEStructuralFeature(field));
	}

	/** Builds each feature on a small model and prints what was built. */
	public static void main(String[] args) throws Exception {
		Class customer = customer();
		// The profile strategy returns its container, here the Shop model; it runs first so that
		// the later builds can apply its stereotypes.
		Model shop = (Model)build("profile", customer.getModel());
		System.out.println("profile: " + shop.getAppliedProfiles().get(0).getName() + " applied to " + shop.getName());
		// Resolves id by name and returns that attribute, now carrying PrimaryKey.
		Property id = (Property)build("primaryKey", customer, "name", new StringValue("id"));
		System.out.println("primary key: " + id.getQualifiedName() + " <<" + id.getAppliedStereotypes().get(0).getName() + ">>");
		// The label goes in as a raw string, so it is held in a ValueHolder.
		Property email = (Property)build("column", customer, "name", new StringValue("email"), "label", "MAIL");
		System.out.println("column: " + email.getQualifiedName() + " <<Column>> label "
			+ email.getValue(email.getAppliedStereotype("Persistency::Column"), "label"));
		// MAIL names no attribute but matches the label just given to email.
		Object unique = build("unique", customer, "@namespace", shop,
			"constrains", Arrays.asList(handle("MAIL"), handle("name")));
		System.out.println("unique constraint on: " + ((List<?>)get(unique, "constrains")).stream()
			.map(property -> ((Property)property).getName()).collect(Collectors.joining(", ")));
		// The anchor is a fresh attribute passed as a raw value.
		Object override = build("override", customer, "overridden", handle("name"),
			"anchor", customer.createOwnedAttribute("nameAnchor", null));
		System.out.println("override: " + ((Property)get(override, "overridden")).getQualifiedName()
			+ ", anchor " + ((Property)get(override, "anchor")).getName());
		// Prints each mapped method with its strategy type.
		MAPPING.getStrategyMap().forEach((method, type) -> System.out.println(
			"mapped method: " + method.getName() + " -> " + type.getClass().getSimpleName()));
		// Shows everything reported so far.
		System.out.println("reports: " + ErrorReporter.getInstance().getReports());
	}
}
