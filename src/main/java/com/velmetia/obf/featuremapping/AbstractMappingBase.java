/*
 * Base of a notation's mapping: it names the resource of feature-to-strategy pairs, registers the
 * strategies and maps Java methods to strategy types. getMapping reads the resource anew on every
 * call, so each caller gets a fresh Properties.
 */
package com.velmetia.obf.featuremapping;

import com.velmetia.features.FeatureAccessModule;
import com.velmetia.features.FeatureHandler;
import com.velmetia.obf.strategy.StrategyContract;
import com.velmetia.obf.strategytypes.StrategyType;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** Base of the mappings of a notation's features to strategies. */
public abstract class AbstractMappingBase {

	/** Returns the reflection access module. */
	public FeatureAccessModule getFeatureAccessModule() {
		return FeatureAccessModule.getInstance();
	}

	/** Maps methods to the strategies they stand for. */
	public abstract Map<FeatureHandler, StrategyType> getStrategyMap();

	/** Adds the strategies of this mapping to the list. */
	public abstract void addStrategies(List<StrategyContract> result);

	/** Returns the name of the mapping resource, beside the subclass. */
	protected abstract String getMappingFileName();

	/**
	 * Loads the mapping: feature = name of the strategy building it.
	 * 
	 * @throws IOException
	 * If the resource cannot be read
	 */
	public Properties getMapping() throws IOException {
		Properties mapping = new Properties();
		// getClass() is the runtime subclass, so a relative file name resolves in that subclass's
		// package; try-with-resources closes the stream after loading.
		try (InputStream in = getClass().getResourceAsStream(getMappingFileName())) {
			mapping.load(in);
		}
		return mapping;
	}
}
