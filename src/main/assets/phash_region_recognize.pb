[
 {
  "finger": -1085102592571150096,
  "mRect": {
   "left": 1075,
   "top": 0,
   "right": 1325,
   "bottom": 90
  },
  "mName": "0"
 },
 {
  "finger": -3689348814741910324,
  "mRect": {
   "left": 1075,
   "top": 0,
   "right": 1325,
   "bottom": 90
  },
  "mName": "1"
 },
 {
  "finger": -71777214294589696,
  "mRect": {
   "left": 1105,
   "top": 5,
   "right": 1295,
   "bottom": 35
  },
  "mName": "2"
 },
 {
  "finger": -6172840429334713771,
  "mRect": {
   "left": 1110,
   "top": 490,
   "right": 1270,
   "bottom": 590
  },
  "mName": "3"
 }
]