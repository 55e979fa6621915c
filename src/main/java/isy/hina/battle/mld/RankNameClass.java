/*
 * Maps a stage level count to a rank title from a fixed name table.
 */
package isy.hina.battle.mld;

public class RankNameClass {
	//順位名のstring配列
	private static String[] rname = {
		"駆け出し",
		"見習い","四級","三級","二級","一級",
		"初段","二段","三段","四段","五段",
		"達人","名人","職人","師匠",
		"追い出し屋","壊し屋","解体業者",
		"ブレイカー","デストロイヤー","執行人",
		"破壊者","破壊大公","破壊王","破壊魔王",
		"破壊帝","破壊雷帝","破壊大帝","破壊神",
		"破壊魔神","破壊天神","破壊光神","破壊皇",
		"破壊魔皇","破壊覇皇","破壊神皇",
		"破壊聖皇",
		"極めし者",	"極めし者　第壱天"	,
		"極めし者　第弐天"	,
		"極めし者　第参天"	,
		"極めし者　第肆天"	,
		"極めし者　第伍天"	,
		"極めし者　第陸天"	,
		"極めし者　第漆天"	,
		"極めし者　第捌天"	,
		"極めし者　第玖天"	,
		"極めし者　第拾天"	,

		"到達者",
		"超越者",
		"頂",

		"雛ちゃんブレイカー"	//最終
	};

	//渡された段数からステージにおける現在階級を算出
	public static String getRank(int dan){

		String namest = "";
		//階級の算出
		int	dan0 = 2;
		for(int i=0;i<rname.length;i++){
			dan0 = 2;
			for(int k=0;k<i;k++){

				// The threshold for index i is 2 + 3i + i(i-1)/2, raised by 2 per full 20 levels;
				// dan 25 gives thresholds 4, 7, 11, 16, 22, 29, so index 5.
				dan0 = dan0 + (1+k) + 2;
			}

			dan0 += (dan/20)*2;

			if(dan<dan0){



				namest = rname[i];
				break;
			}else{

				if(i == rname.length-1){
					namest = rname[rname.length-1];
				}
			}
		}

		return namest;
	}

}
