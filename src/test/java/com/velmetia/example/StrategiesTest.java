/*
 * Checks each strategy through the example engine on a fresh Shop model per test. The tests cover
 * building profile, primary key, column, unique constraint and override elements, how references
 * by name or by label are resolved, what gets reported, and that a missing CREATE rule or a bad
 * value builds nothing. The reporter and the access module are singletons shared across tests, so
 * assertions look only at the last report.
 */
package com.velmetia.example;

import static com.velmetia.example.PersistencyExample.build;
import static com.velmetia.example.PersistencyExample.get;
import static com.velmetia.example.PersistencyExample.handle;
import static com.velmetia.example.PersistencyExample.handler;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.velmetia.features.ClassHandler;
import com.velmetia.features.CollectionFieldHandler;
import com.velmetia.features.FeatureAccessModule;
import com.velmetia.obf.execution.ProcessingState;
import com.velmetia.obf.execution.RuleSet;
import com.velmetia.obf.mapping.FeatureStrategyMapping;
import com.velmetia.obf.reporting.ErrorReporter;
import com.velmetia.obf.strategy.AbstractStrategyHandler;
import com.velmetia.obf.strategy.ElementHandle;
import com.velmetia.obf.strategy.StrategyContract;
import com.velmetia.obf.strategy.StrategyNameHolder;
import com.velmetia.obf.values.StringValue;
import com.velmetia.persistency.profile.Utility;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Property;
import org.junit.Before;
import org.junit.Test;

public class StrategiesTest {

	/**
	 * JUnit creates a new test instance per method, so each test gets its own Customer and Shop
	 * model.
	 */
	private final Class customer = PersistencyExample.customer();
	private final Model shop = customer.getModel();
	/**
	 * The live report list, which keeps growing across tests.
	 */
	private final List<String> reports = ErrorReporter.getInstance().getReports();
	private final FeatureAccessModule module = FeatureAccessModule.getInstance();

	/**
	 * Applying the profile before each test lets the strategies apply its stereotypes.
	 */
	@Before
	public void applyProfile() throws Exception {
		build("profile", shop);
	}

	private Property attribute(String name) {
		return customer.getOwnedAttribute(name, null);
	}

	/**
	 * Omits CREATE, so the strategies return null without touching the model.
	 */
	private static Object runOnUpdateOnly(AbstractStrategyHandler handler) throws Exception {
		return handler.handle(null, new RuleSet(RuleSet.UPDATE), new ProcessingState(ErrorReporter.getInstance()));
	}

	@Test
	public void profileIsAppliedOnce() throws Exception {
		// This second run, after the one in applyProfile, still returns the package.
		assertSame(shop, build("profile", shop));
		assertEquals("Persistency", shop.getProfileApplications().get(0).getAppliedProfile().getName());
		// isProfileApplied kept a second application from being added.
		assertEquals(1, shop.getProfileApplications().size());
	}

	@Test
	public void primaryKeyIsAppliedOnce() throws Exception {
		assertSame(attribute("id"), build("primaryKey", customer, "name", new StringValue("id")));
		// Repeating the build must not add a second PrimaryKey application.
		build("primaryKey", customer, "name", new StringValue("id"));
		assertEquals("PrimaryKey", attribute("id").getAppliedStereotypes().get(0).getName());
		assertEquals(1, attribute("id").getStereotypeApplications().size());
	}

	@Test
	public void columnCarriesLabel() throws Exception {
		assertSame(attribute("email"), build("column", customer, "name", new StringValue("email"), "label", "MAIL"));
		// Reading applies nothing; it finds MAIL in email's Column application.
		assertEquals("MAIL", module.getClassHandler("Persistency::Column").getField("label").read(attribute("email")));
	}

	@Test
	public void uniqueConstraintFindsByNameAndLabels() throws Exception {
		build("column", customer, "name", new StringValue("email"), "label", "MAIL");
		// A JoinColumn value is made free-standing, labelled CUST_ID and added to id's JoinColumns
		// list, which applies that stereotype to id.
		ClassHandler joinColumn = module.getClassHandler("Persistency::JoinColumn");
		Object column = joinColumn.newInstance();
		joinColumn.getField("label").alter(column, null, null, "CUST_ID");
		((CollectionFieldHandler)module.getClassHandler("Persistency::JoinColumns").getField("columns")).add(attribute("id"), column);
		ElementHandle mail = handle("MAIL");

		// References resolve by attribute name (name), by Column label (MAIL) and by JoinColumn
		// label (CUST_ID); extra matches nothing.
		Object unique = build("unique", customer, "@namespace", shop, "constrains",
			asList(handle("name"), mail, handle("CUST_ID"), handle("extra")));
		List<?> constrains = (List<?>)get(unique, "constrains");
		// An unmatched reference yields a new property, so its identity is taken from the result.
		Property extra = (Property)constrains.get(3);
		assertEquals(asList(attribute("name"), attribute("email"), attribute("id"), extra), constrains);
		// Only the unmatched reference lands in fallback, and that property has no owner.
		assertEquals(asList(extra), get(unique, "fallback"));
		assertEquals("extra", extra.getName());
		assertNull(extra.getOwner());
		// The handle's name field now holds the resolved attribute's name, email, instead of the
		// label; the null reporter is not used because the value is text.
		assertEquals("email", mail.readString("name", null, null));

		// Without CREATE the unique strategy builds nothing.
		assertNull(runOnUpdateOnly(handler("unique", customer, "@namespace", shop,
			"constrains", asList(handle("name"), handle("extra")))));
	}

	@Test
	public void overrideReplacesAndReportsUndefinedTarget() throws Exception {
		Class party = shop.createOwnedClass("Party", false);
		Property title = party.createOwnedAttribute("title", null);
		// Customer inherits title from Party, so the override target is found through the
		// generalization.
		customer.createGeneralization(party);
		Property first = customer.createOwnedAttribute("first", null);
		Property second = customer.createOwnedAttribute("second", null);

		// The first override uses first as its anchor; the second one, on the same target,
		// replaces it.
		build("override", customer, "overridden", handle("title"), "anchor", first);
		Object override = build("override", customer, "overridden", handle("title"), "anchor", second);
		// Only the later override remains in Customer's Overrides list.
		assertEquals(asList(override), customer.getValue(customer.getAppliedStereotype("Persistency::Overrides"), "overrides"));
		assertSame(title, get(override, "overridden"));
		assertSame(second, get(override, "anchor"));
		// The replaced anchor has been removed from Customer.
		assertNull(first.getOwner());

		Property third = customer.createOwnedAttribute("third", null);
		// ghost names no attribute of Customer or Party.
		build("override", customer, "overridden", handle("ghost"), "anchor", third);
		assertEquals("ghost", third.getName());
		// The anchor is renamed to the target even though the target is undefined, and the report
		// names the target and Customer's qualified name.
		assertEquals("UNDEFINED_OVERRIDE_TARGET [ghost, Shop::Customer]", reports.get(reports.size() - 1));

		// A hand-made override on the model, which is no classifier, is set up to check that the
		// strategy leaves it alone.
		ClassHandler overrideClass = module.getClassHandler("Persistency::Override");
		Object kept = overrideClass.newInstance();
		overrideClass.getField("overridden").alter(kept, null, null, title);
		((CollectionFieldHandler)module.getClassHandler("Persistency::Overrides").getField("overrides")).add(shop, kept);
		// With a model as the container nothing is built, the existing list stays as it was, and
		// third keeps its name.
		assertNull(build("override", shop, "overridden", handle("title"), "anchor", third));
		assertEquals(asList(kept), shop.getValue(shop.getAppliedStereotype("Persistency::Overrides"), "overrides"));
		assertEquals("ghost", third.getName());
	}

	@Test
	public void mappingRegistersStrategiesAndMethods() throws Exception {
		FeatureStrategyMapping mapping = new FeatureStrategyMapping();
		// Starts from a list that already holds an unrelated entry.
		List<StrategyContract> strategies = new ArrayList<StrategyContract>(asList(new StrategyNameHolder("Earlier")));
		mapping.addStrategies(strategies);
		List<String> names = new ArrayList<String>();
		strategies.forEach(strategy -> names.add(strategy.getName()));
		// The mapping's strategies take the first and last places despite the existing entry.
		assertEquals("Persistency::PrimaryKey", names.get(0));
		assertEquals("Persistency::Field", names.get(names.size() - 1));
		// Every strategy name that the mapping resource refers to is registered.
		assertTrue(names.containsAll(mapping.getMapping().values()));

		List<String> methods = new ArrayList<String>();
		mapping.getStrategyMap().forEach((method, type) -> methods.add(method.getName() + " " + type.getClass().getSimpleName()));
		// The strategy map keeps its methods in this order.
		assertEquals(asList("isComposedProperty ComposedPropertyStrategy", "getPrimaryKey PrimaryKeyValueStrategy"), methods);
	}

	@Test
	public void noStringNameOrMissingRuleBuildsNothing() throws Exception {
		// The raw 5 is wrapped and then unwrapped to an Integer, which readString reports and
		// rejects.
		assertNull(build("primaryKey", customer, "name", 5));
		assertEquals("NOT_A_STRING [name, 5]", reports.get(reports.size() - 1));
		// Without CREATE the primary key strategy applies no stereotype.
		assertNull(runOnUpdateOnly(handler("primaryKey", customer, "name", new StringValue("id"))));
		assertTrue(attribute("id").getStereotypeApplications().isEmpty());
	}

	@Test
	public void unknownClassesAndFeaturesThrow() throws Exception {
		// The profile has no member named Nothing.
		assertThrows(ClassNotFoundException.class, () -> module.getClassHandler("Persistency::Nothing"));
		// getPrimaryKey takes java.lang.Long, so the primitive name long does not match.
		assertThrows(NoSuchMethodException.class, () -> module.getClassHandler(Utility.class.getName())
			.getMethod("getPrimaryKey", new String[] { "org.eclipse.uml2.uml.Classifier", "long" }));
		// Column has no attribute named nothing.
		assertThrows(NoSuchFieldException.class, () -> module.getClassHandler("Persistency::Column").getField("nothing"));
	}

	@Test
	public void utilityFindsPrimaryKeysAndCompositions() throws Exception {
		build("primaryKey", customer, "name", new StringValue("email"));
		build("primaryKey", customer, "name", new StringValue("id"));
		// The order follows the attributes, id before email, not the order in which the
		// stereotypes were applied: index 0 is id and index 1 is email.
		assertSame(attribute("email"), Utility.getPrimaryKey(customer, 1L));
		// Only two attributes carry PrimaryKey, so index 2 finds none.
		assertNull(Utility.getPrimaryKey(customer, 2L));

		assertFalse(Utility.isComposedProperty(attribute("name")));
		// Making the aggregation composite is what isComposite reads.
		attribute("name").setAggregation(AggregationKind.COMPOSITE_LITERAL);
		assertTrue(Utility.isComposedProperty(attribute("name")));
	}
}
