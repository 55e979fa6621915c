/*
 * Returns the numbers 0 to n-1 in random order, or null when n is not positive.
 */
package miroTo;

import java.util.Random;

public class ReturnShuffleNumber {
	public static int[] get(int n){//0～n-1を並べ替えた配列を返す
		if(n>0){
		int[] gi = new int[n];
		for(int i =0;i<gi.length;i++)gi[i] = i;
		Random ra = new Random();
		// Makes 10n random pair swaps, some of which swap a slot with itself; for example, n=5
		// gives 50 swaps.
		for(int i =0;i<n*10;i++){
			int ar = ra.nextInt(n);
			int br = ra.nextInt(n);
			int tmp = gi[ar];
			gi[ar] =  gi[br];
			gi[br] = tmp;
		}
		return gi;
		}else{
			return null;
		}
	}
}
