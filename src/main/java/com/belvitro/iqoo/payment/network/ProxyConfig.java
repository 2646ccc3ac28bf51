/*
 * Mutable proxy host and port that NetworkRequestAgent uses to route its client; type can only be
 * set through the constructor.
 */
package com.belvitro.iqoo.payment.network;

/**
 * 网络代理设置
 */
public class ProxyConfig {
	private int type;
	private String address;
	private int port;

	public ProxyConfig(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
