/*
 * Turns a hex key and hex pwd into a digit string: both are read as six bytes, the key bytes are
 * mixed together, each is XORed with pwd, and every result byte is written in decimal.
 */
package com.obnorio.hanetong.web_service;

public class Symmetry {
	//解密代码

	public static String decryptPass(String key,String pwd){
		int[] Password = new int[6];
		String MingWen = "";
		int tmp=0;
		int[] bufferKey = new int[6];
		int[] bufferKey1 = new int[6];
		int[] enPassWord = new int[6];
		// After the '3' prefix, key is expected to give 12 hex digits (11 supplied); a longer key
		// overruns the six-slot arrays.
		key="3"+key;
		for (int i = 0; i < key.length(); i+=2)
		{
			bufferKey[i/2] = (int) Long.valueOf(key.substring(i,(i+2)),16).longValue();
			enPassWord[i/2] = (int) Long.valueOf(pwd.substring(i,(i+2)),16).longValue();
		}
		for(int j=0;j<3;j++)
		{
			bufferKey[j]=(bufferKey[j]^bufferKey[j+3]);		
		}


		for(int j=0;j<6;j++)
		{
			tmp=bufferKey[j];
			tmp=(tmp>>>4);
			bufferKey1[j]=(bufferKey[j]<<4);
			bufferKey1[j]=bufferKey1[j]|tmp;

		}

		for(int j=0;j<6;j++)
		{
			Password[j]=(enPassWord[j]^bufferKey[j]^bufferKey1[j]);
		}

		for (int i = 0; i < 6; i++)
		{
			// &0xFF drops bits that the unmasked <<4 pushed above bit 7; bytes join without
			// separators, so 5 and 200 give "5200".
			MingWen += String.valueOf(Password[i]&(0xFF));

		}	

		return MingWen;
	}
}
