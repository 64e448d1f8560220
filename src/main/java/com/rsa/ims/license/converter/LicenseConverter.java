/*
 * Builds a LicenseDTO from a License by copying each scalar field and turning the nested strategy
 * and feature collections into arrays. Features go through their own converter, which reuses the
 * strategy-list converter for each feature's strategies, so license-level and feature-level
 * strategies produce the same StrategyDTO shape. Every method is static and keeps no state. A null
 * collection maps to a null array, and an empty collection maps to an empty array.
 */
package com.rsa.ims.license.converter;

import com.rsa.common.NameValuePair;
import com.rsa.ims.license.Feature;
import com.rsa.ims.license.License;
import com.rsa.ims.license.Strategy;
import com.rsa.license.FeatureDTO;
import com.rsa.license.LicenseDTO;
import com.rsa.license.StrategyDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is responsible for converting the internal biz style license objects
 * into the API style objects, used by the admin interface to present license information
 * to the user.
 *
 */
public class LicenseConverter{


	/***
	 * This method will convert a biztier license object to an API license object. The
	 * required outputs are all there, they just all need to be copied over.
	 */
	public static LicenseDTO biztierToAPI(License biztierLicense){

		LicenseDTO apiLicense = new LicenseDTO();

		apiLicense.setId(biztierLicense.getId());
		// The creation date is passed on as its getTime() value; a license with no creation date
		// throws NullPointerException here.
		apiLicense.setCreationDate(biztierLicense.getCreationDate().getTime());

		apiLicense.setDeployment(biztierLicense.getDeployment());
		apiLicense.setNode(biztierLicense.getNode());
		apiLicense.setCategory(biztierLicense.getCategory());
		apiLicense.setVersion(biztierLicense.getVersion());
		apiLicense.setCustomer(biztierLicense.getCustomer());
		apiLicense.setCustomerAccountId(biztierLicense.getCustomerAccountId());
		apiLicense.setProduct(biztierLicense.getProduct());
		apiLicense.setProductId(biztierLicense.getProductId());
		apiLicense.setProductVersion(biztierLicense.getProductVersion());
		// The product data map is converted through NameValuePair.fromMap, the same way strategy
		// data is converted below.
		apiLicense.setProductData(NameValuePair.fromMap(biztierLicense.getProductData()));
		apiLicense.setInstallDate(biztierLicense.getInstallDate());

		Collection<Strategy> bizStrategyList = biztierLicense.getStrategies();
		StrategyDTO [] apiStrategies = convertStrategyListBizToAPI(bizStrategyList);
		apiLicense.setStrategies(apiStrategies);

		Collection<Feature> bizFeats = biztierLicense.getFeatures();
		FeatureDTO [] apiFeatures = convertFeatureListBizToAPI(bizFeats);
		apiLicense.setFeatures(apiFeatures);

		return apiLicense;
	}

	private static FeatureDTO [] convertFeatureListBizToAPI(Collection<Feature> bizFeats){
		if(bizFeats == null){
			return null;
		}

		// Presized to the source size; the resulting array keeps the collection's iteration order,
		// so three features in yield a FeatureDTO[3] in the same order.
		ArrayList<FeatureDTO> features = new ArrayList<FeatureDTO>(bizFeats.size());

		for(Feature bizFeature : bizFeats){
			// A null element in the collection fails inside the converter, which dereferences the
			// feature directly.
			FeatureDTO apiFeature = convertFeatureBizToAPI(bizFeature);
			features.add(apiFeature);
		}
		return features.toArray(new FeatureDTO[0]);
	}

	private static FeatureDTO convertFeatureBizToAPI(Feature bizFeature){

		FeatureDTO apiFeature = new FeatureDTO();
		apiFeature.setId(bizFeature.getId());
		apiFeature.setName(bizFeature.getName());
		apiFeature.setVersion(bizFeature.getVersion());

		List<Strategy> strategyList = bizFeature.getStrategies();
		StrategyDTO [] featStrats = convertStrategyListBizToAPI(strategyList);
		apiFeature.setStrategies(featStrats);

		return apiFeature;
	}

	private static StrategyDTO [] convertStrategyListBizToAPI(Collection<Strategy> bizStrategyList){

		// Null stays null rather than becoming an empty array, so a DTO built from a license or
		// feature without a strategy collection carries null there.
		if(bizStrategyList == null){
			return null;
		}

		ArrayList<StrategyDTO> apiStrategyList = new ArrayList<StrategyDTO>(bizStrategyList.size());

		for(Strategy strategy : bizStrategyList){
			StrategyDTO apiStrategy = convertStrategyBizToAPI(strategy);
			apiStrategyList.add(apiStrategy);
		}
		return apiStrategyList.toArray(new StrategyDTO[0]);
	}

	private static StrategyDTO convertStrategyBizToAPI(Strategy bizStrat){
		StrategyDTO apiStrat = new StrategyDTO();

		apiStrat.setId(bizStrat.getId());
		apiStrat.setName(bizStrat.getName());
		apiStrat.setClassName(bizStrat.getClassName());
		apiStrat.setClassVersion(bizStrat.getClassVersion());
		// Strategy data goes through the same map-to-pairs conversion as the license's product
		// data.
		apiStrat.setData(NameValuePair.fromMap(bizStrat.getData()));

		return apiStrat;
	}

}
