/*
 * Registers the persistency profile's strategies in two ways: getStrategyMap looks up two Utility
 * methods by reflection (isComposedProperty taking a Property, getPrimaryKey taking a Classifier
 * and a Long) and maps each to its method strategy, while addStrategies adds the constraint
 * strategies to a list the caller supplies.
 */
package com.velmetia.obf.mapping;

import com.velmetia.features.ClassHandler;
import com.velmetia.features.FeatureHandler;
import com.velmetia.features.MethodHandler;
import com.velmetia.obf.featuremapping.AbstractMappingBase;
import com.velmetia.obf.errors.ErrorCode;
import com.velmetia.obf.strategy.StrategyContract;
import com.velmetia.obf.strategy.StrategyNameHolder;
import com.velmetia.obf.strategytypes.StrategyType;
import com.velmetia.obf.constraints.ColumnStrategy;
import com.velmetia.obf.constraints.OverrideStrategy;
import com.velmetia.obf.constraints.PrimaryKeyStrategy;
import com.velmetia.obf.constraints.ProfileStrategy;
import com.velmetia.obf.constraints.UniqueConstraintStrategy;
import com.velmetia.obf.methodstrategies.ComposedPropertyStrategy;
import com.velmetia.obf.methodstrategies.PrimaryKeyValueStrategy;
import com.velmetia.obf.reporting.ErrorReporter;
import com.velmetia.persistency.profile.Utility;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Property;

/**
 * Maps persistency profile features and utility methods
 * to the strategies that handle them.
 * 
 * @see AbstractMappingBase
 */ 
public class FeatureStrategyMapping 
	extends AbstractMappingBase {

	/**
	 * Name of the feature to strategy mapping resource.
	 */
	private static final String MAPPING_FILE_NAME =
		"persistencyFeatureToStrategyMapping.txt";

	/** {@inheritDoc} */
	public Map<FeatureHandler, StrategyType> getStrategyMap() {
		// A LinkedHashMap keeps insertion order, so iteration yields the isComposedProperty entry
		// before the getPrimaryKey entry.
		Map<FeatureHandler, StrategyType> 
		result = new LinkedHashMap<FeatureHandler, StrategyType>();
		// Both puts come after both lookups, so any reflection failure leaves the returned map
		// empty rather than half filled.
		try {
			ClassHandler classHandler = getFeatureAccessModule()
				.getClassHandler(Utility.class.getName());

			MethodHandler 
			isComposedHandler = classHandler.getMethod(
				"isComposedProperty",
					new String[] { Property.class.getName() });
			// The parameter type names must match the signature exactly, which is why the boxed
			// Long is named here and not the primitive long.
			MethodHandler
			pkValueGetter = classHandler.getMethod(
				"getPrimaryKey",
				new String [] { Classifier.class.getName(), Long.class.getName() });
			
		    result.put(isComposedHandler, new ComposedPropertyStrategy());
		    result.put(pkValueGetter, new PrimaryKeyValueStrategy());
		} catch (ClassNotFoundException e) {
			ErrorReporter.getInstance().reportException(ErrorCode.REFLECTION_FAILURE, e);
		} catch (NoSuchMethodException e) {
			ErrorReporter.getInstance().reportException(ErrorCode.REFLECTION_FAILURE, e);
		}
		
		return result;
	}

	/** {@inheritDoc} */
	public void addStrategies(List<StrategyContract> result) {
		result.add(new ProfileStrategy());
		result.add(new OverrideStrategy());
		result.add(new ColumnStrategy());
		result.add(new UniqueConstraintStrategy());
		// Inserted at index 0, ahead of any entries the caller already had. For example, a list
		// holding X becomes PrimaryKey, X, Profile, Override, Column, UniqueConstraint.
		result.add(0, new PrimaryKeyStrategy());
		
		result.add(new StrategyNameHolder("Persistency::Field"));
	}

	/** {@inheritDoc} */
	protected String getMappingFileName() {
		return MAPPING_FILE_NAME;
	}

}
