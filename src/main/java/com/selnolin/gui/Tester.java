/*
 * Prints 6.91, held as a double and as a float, each converted through its shortest decimal string
 * with trailing zeros stripped. It then prints the float through SelnolinUtils.getPrintableNumber
 * so the outputs can be compared.
 */
package com.selnolin.gui;

import com.selnolin.x3.server.utils.SelnolinUtils;

import java.math.BigDecimal;

public class Tester {

	public static void main(String[] args) { 
		double d = 6.91;
		System.out.println(new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString()); 
		float f = 6.91f;
		System.out.println(new BigDecimal(Float.toString(f)).stripTrailingZeros().toPlainString());
		
		System.out.println(SelnolinUtils.getPrintableNumber(f));
	}
	
}
