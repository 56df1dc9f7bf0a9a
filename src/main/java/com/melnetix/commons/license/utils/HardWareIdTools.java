/*
 * Builds an encrypted hardware id from an ordered pipeline of valves and checks encrypted ids
 * against that same pipeline. generate joins each valve's non-empty output with "_" and encrypts
 * the result. validate decrypts one or more comma-separated ids, parses each into key@value pairs,
 * and requires every valve's compareParam to accept the resulting map. The valve list is the only
 * state, and its order sets the order of segments in a generated id.
 */
package com.melnetix.commons.license.utils;

import com.melnetix.commons.license.utils.cipher.AESUtil;
import com.melnetix.commons.license.utils.valve.HardWareContentValve;
import com.melnetix.commons.license.utils.valve.impl.ContainerIdValve;
import com.melnetix.commons.license.utils.valve.impl.DefaultIdValve;
import com.melnetix.commons.license.utils.valve.impl.HostNameValve;
import com.melnetix.commons.license.utils.valve.impl.K8sNodeValve;
import com.melnetix.commons.license.utils.valve.impl.K8sPodIdValve;
import com.melnetix.commons.license.utils.valve.impl.MacAddressValve;
import com.melnetix.commons.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HardWareIdTools {
	private List<HardWareContentValve> valves = new ArrayList<HardWareContentValve>();

	public HardWareIdTools() {
		valves.add(new DefaultIdValve());
		valves.add(new HostNameValve());
		valves.add(new MacAddressValve());
	}

	/**
	 * Replaces the pipeline in place and returns this. The MAC valve is left out inside K8s, and
	 * the pod, node and container id valves are appended last.
	 */
	public HardWareIdTools genK8sInstance() {
		this.valves.clear();
		this.valves.add(new DefaultIdValve());

		// 当容器运行在K8S环境中时,放弃使用MAC地址来生成HardWareId
		boolean runningInK8s = K8sEnvUtil.isRunningInK8s();
		if( !runningInK8s ){
			this.valves.add(new MacAddressValve());
		}
		
		this.addPipeline(new K8sPodIdValve(),new K8sNodeValve(),new ContainerIdValve());
		return this;
	}

	/**
	 * Starts from the empty list, so only the given valves are used and the defaults of the no-arg
	 * constructor are not added.
	 */
	public HardWareIdTools(HardWareContentValve...valves) {
        this.valves.addAll(Arrays.asList(valves));
    }
	
	/**
	 * Returns the live list, so changes made to it alter later generate and validate calls.
	 */
	public List<HardWareContentValve> getPipeline() {
		return this.valves;
	}
	
	public HardWareIdTools clearPipeline() {
		this.valves.clear();
		return this;
	}
	
	public HardWareIdTools addPipeline(HardWareContentValve...items) {
		if( items == null || items.length == 0){
			return this;
		}
		this.valves.addAll(Arrays.asList(items));
		return this;
	}

	public String generate() {
		StringBuilder rawId = new StringBuilder();
		int size = this.valves.size();
		for (int i = 0; i < size; i++) {
			HardWareContentValve valve = this.valves.get(i);
			String genHardWareId = valve.genHardWareId();
			// Null or empty outputs are skipped so that no doubled separator appears: outputs "a",
			// "" and "b" give "a_b".
			if( genHardWareId != null && genHardWareId.length() >0 ){
				if( rawId.length() > 0 ){
					rawId.append("_");
				}
			    rawId.append(genHardWareId);
		    }
		}
		String genId = rawId.toString();
		return AESUtil.encrypt(genId, "AES_KEY_PLACEHOLDER");
	}

	/**
	 * HardwareId允许配置多个,以","分割
	 */
	public Boolean validate(String encryptedKey) {
		if (encryptedKey == null || encryptedKey.length() == 0) {
			return true;
		}
		if (encryptedKey.contains(",")) {
			for (String id : encryptedKey.split(",")) {
				if (matchEncryptedId(id)) {
					return true;
				}
			}
			return false;
		}
		return matchEncryptedId(encryptedKey);
	}

	private Boolean matchEncryptedId(String encryptedId) {
		String id = AESUtil.decrypt(encryptedId, "AES_KEY_PLACEHOLDER");
		if (StringUtils.isEmpty(id)) {
			return false;
		}
		if (!(id.contains("_") || id.contains("@"))) {
			return false;
		}

		Map param = parseParams(id);
		return matchParams(param);
	}

	private static Map parseParams(String id) {
		// Pairs are produced only when both "_" and "@" occur. So "k@v_m@n" gives {k=v, m=n},
		// while a lone "k@v" gives an empty map.
		if (id == null || id.length() == 0 || !id.contains("_") || !id.contains("@")) {
			return new HashMap();
		}
		Map m = new HashMap();
		for (String str : id.split("_")) {
			String[] tmp = str.split("@");
			m.put(tmp[0], tmp[1]);
		}
		return m;
	}

	private Boolean matchParams(Map param) {
        // An empty pipeline accepts any map. Otherwise an empty map fails, and every valve must
        // accept the map.
        if( this.valves.isEmpty() ){
        	return true;
        }
		if( param.isEmpty()){
			return false;
		}
		int size = this.valves.size();
		for (int i = 0; i < size; i++) {
			HardWareContentValve valve = this.valves.get(i);
			boolean compareResult = valve.compareParam(param);
			if( !compareResult ){
				return false;
			}
		}
		return true;
	}

}
